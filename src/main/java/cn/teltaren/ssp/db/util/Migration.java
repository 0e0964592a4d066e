/*
 * One schema upgrade step, given the SQLCipher database and its ORMLite connection source.
 */
package cn.teltaren.ssp.db.util;

import com.j256.ormlite.support.ConnectionSource;

import net.sqlcipher.database.SQLiteDatabase;

interface Migration {
    /**
     * Run the migration
     */
    public void migrate(SQLiteDatabase db, ConnectionSource connectionSource);
}
