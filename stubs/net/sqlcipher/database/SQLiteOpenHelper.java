/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteOpenHelper: Android's own
 * android.database.sqlite.SQLiteOpenHelper opens the file and runs create/upgrade, which are handed
 * on as SQLCipher's callbacks (see SQLiteDatabase). The password is taken and NOT applied.
 */
package net.sqlcipher.database;

import android.content.Context;

/** Opens a database file by name and version; subclasses create and upgrade its tables. */
public abstract class SQLiteOpenHelper extends android.database.sqlite.SQLiteOpenHelper {

	public SQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		// The CursorFactory argument is dropped; Android's helper always gets null and makes its
		// default cursors.
		super(context, name, null, version);
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public SQLiteDatabase getWritableDatabase(String password) {
		return new SQLiteDatabase(getWritableDatabase());
	}

	public SQLiteDatabase getReadableDatabase(String password) {
		return new SQLiteDatabase(getReadableDatabase());
	}

	@Override
	public void onCreate(android.database.sqlite.SQLiteDatabase db) {
		onCreate(new SQLiteDatabase(db));
	}

	@Override
	public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
		onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
	}
}
