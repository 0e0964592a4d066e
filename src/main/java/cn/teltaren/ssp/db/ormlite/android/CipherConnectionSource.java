/*
 * Adapts an SQLCipher-encrypted database to ORMLite's ConnectionSource. The database is opened
 * lazily with the stored password on the first connection request. It is wrapped once in a
 * CipherDatabaseConnection that every later read or write request reuses. A connection saved
 * through saveSpecialConnection takes precedence over that shared one until it is cleared, which
 * lets the open helper hand out the database it is still opening.
 */
package cn.teltaren.ssp.db.ormlite.android;

import com.j256.ormlite.db.DatabaseType;
import com.j256.ormlite.db.SqliteAndroidDatabaseType;
import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.support.BaseConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * ORMLite 连接源，基于 SQLCipher 数据库：由 SQLiteOpenHelper 以密码打开，只有一个读写连接。
 */
public class CipherConnectionSource extends BaseConnectionSource {

	private static final Logger logger = LoggerFactory.getLogger(CipherConnectionSource.class);

	private final SQLiteOpenHelper helper;
	private final String password;
	private final DatabaseType databaseType = new SqliteAndroidDatabaseType();
	/**
	 * Created by the first getReadWriteConnection that finds no saved connection, then returned to
	 * every caller; nothing here resets it.
	 */
	private DatabaseConnection connection;
	/**
	 * Only close() changes it, and isOpen reports it whatever table name is asked about.
	 */
	private volatile boolean isOpen = true;

	public CipherConnectionSource(SQLiteOpenHelper helper, String password) {
		this.helper = helper;
		this.password = password;
	}

	@Override
	public DatabaseConnection getReadOnlyConnection(String tableName) throws SQLException {
		return getReadWriteConnection(tableName);
	}

	@Override
	public DatabaseConnection getReadWriteConnection(String tableName) throws SQLException {
		// A saved special connection wins, so code running inside the helper's onCreate/onUpgrade
		// uses the database being opened instead of asking the helper for it again.
		DatabaseConnection saved = getSavedConnection();
		if (saved != null) {
			return saved;
		}
		if (connection == null) {
			SQLiteDatabase db;
			try {
				// SQLCipher reports failures as android.database.SQLException, which is rewrapped
				// as java.sql.SQLException for ORMLite's callers.
				db = helper.getWritableDatabase(password);
			} catch (android.database.SQLException e) {
				throw SqlExceptionUtil.create("Getting a writable database from helper " + helper + " failed", e);
			}
			connection = new CipherDatabaseConnection(db);
		}
		return connection;
	}

	@Override
	public void releaseConnection(DatabaseConnection connection) {
		// 只有一个连接，不需释放
	}

	@Override
	public boolean saveSpecialConnection(DatabaseConnection connection) throws SQLException {
		return saveSpecial(connection);
	}

	@Override
	public void clearSpecialConnection(DatabaseConnection connection) {
		clearSpecial(connection, logger);
	}

	@Override
	public void close() {
		isOpen = false;
	}

	@Override
	public void closeQuietly() {
		close();
	}

	@Override
	public DatabaseType getDatabaseType() {
		return databaseType;
	}

	@Override
	public boolean isOpen(String tableName) {
		return isOpen;
	}

	/**
	 * Answering true for every table declares that all tables share the one connection.
	 */
	@Override
	public boolean isSingleConnection(String tableName) {
		return true;
	}
}
