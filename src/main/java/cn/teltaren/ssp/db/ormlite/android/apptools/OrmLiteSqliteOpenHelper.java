/*
 * Bridges SQLCipher's SQLiteOpenHelper callbacks to ORMLite. Construction loads the native
 * libraries and creates a connection source bound to this helper. The final onCreate/onUpgrade pin
 * the database being opened as the source's special connection, run the subclass's
 * ConnectionSource variants and then unpin it. DAOs and all later access go through that same
 * connection source.
 */
package cn.teltaren.ssp.db.ormlite.android.apptools;

import android.content.Context;

import cn.teltaren.ssp.db.ormlite.android.CipherConnectionSource;
import cn.teltaren.ssp.db.ormlite.android.CipherDatabaseConnection;
import core.app.base.data.security.DbKeys;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabase.CursorFactory;
import net.sqlcipher.database.SQLiteOpenHelper;

import java.sql.SQLException;

/**
 * 基于 SQLCipher 的 ORMLite 数据库帮助类：数据库以 DbKeys.PASSWORD 加密打开，
 * 子类在 onCreate/onUpgrade 中通过 ConnectionSource 建表与升级。
 */
public abstract class OrmLiteSqliteOpenHelper extends SQLiteOpenHelper {

	protected CipherConnectionSource connectionSource;

	public OrmLiteSqliteOpenHelper(Context context, String databaseName, CursorFactory factory, int databaseVersion) {
		super(context, databaseName, factory, databaseVersion);
		// The native SQLCipher libraries must be loaded before the connection source can open the
		// database.
		SQLiteDatabase.loadLibs(context);
		connectionSource = new CipherConnectionSource(this, DbKeys.PASSWORD);
	}

	/**
	 * 数据库第一次创建时调用。
	 */
	public abstract void onCreate(SQLiteDatabase database, ConnectionSource connectionSource);

	/**
	 * 数据库版本升高时调用。
	 */
	public abstract void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
			int newVersion);

	public ConnectionSource getConnectionSource() {
		return connectionSource;
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		// Saved before the subclass runs so that its table and DAO calls reuse this db. It is
		// cleared in finally only when this call saved it, so later requests open the database
		// through the helper.
		DatabaseConnection conn = saveOpeningConnection(db);
		try {
			onCreate(db, connectionSource);
		} finally {
			if (conn != null) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		DatabaseConnection conn = saveOpeningConnection(db);
		try {
			onUpgrade(db, connectionSource, oldVersion, newVersion);
		} finally {
			if (conn != null) {
				connectionSource.clearSpecialConnection(conn);
			}
		}
	}

	/**
	 * 打开过程中（getWritableDatabase 尚未返回）连接源不能再向 helper 取库，
	 * 因此把正在打开的库作为特殊连接保存；已有特殊连接时返回 null。
	 */
	private DatabaseConnection saveOpeningConnection(SQLiteDatabase db) {
		// An already saved connection is left in place and is not cleared afterwards.
		if (connectionSource.getSpecialConnection(null) != null) {
			return null;
		}
		// This wrapper is never closed here, since closing it would close the database the helper
		// is still opening.
		DatabaseConnection conn = new CipherDatabaseConnection(db);
		try {
			connectionSource.saveSpecialConnection(conn);
		} catch (SQLException e) {
			// The SQLiteOpenHelper callbacks cannot throw SQLException, so it is rethrown
			// unchecked.
			throw new IllegalStateException("Could not save special connection", e);
		}
		return conn;
	}

	/**
	 * 取得（或创建）clazz 对应的 DAO。
	 */
	public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
		Dao<T, ?> dao = DaoManager.createDao(getConnectionSource(), clazz);
		@SuppressWarnings("unchecked")
		D castDao = (D) dao;
		return castDao;
	}
}
