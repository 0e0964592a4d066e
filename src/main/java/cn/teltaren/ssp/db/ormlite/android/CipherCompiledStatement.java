/*
 * Runs one ORMLite statement on a SQLCipher database. setObject and setMaxRows collect arguments
 * and a row limit first. The first call to getColumnCount, getColumnName or runQuery opens a
 * cursor, and from then on no arguments or limits are accepted until close clears the cursor.
 * runUpdate and runExecute run through execSql, which reports the changed row count. The statement
 * owns its cursor, so close must be called to release it.
 */
package cn.teltaren.ssp.db.ormlite.android;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseResults;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * ORMLite 预编译语句，基于 SQLCipher 的 SQLiteDatabase：查询用 rawQuery，更新与执行用 execSQL。
 */
public class CipherCompiledStatement implements CompiledStatement {

	private final String sql;
	private final SQLiteDatabase db;
	private final StatementType type;
	private final boolean cacheStore;
	/**
	 * Null until the query first runs and again after close; while set, it marks the statement as
	 * already executed.
	 */
	private Cursor cursor;
	/**
	 * Bound arguments in parameter order, or null when none were set.
	 */
	private List<Object> args;
	private Integer max;

	public CipherCompiledStatement(String sql, SQLiteDatabase db, StatementType type, boolean cacheStore) {
		this.sql = sql;
		this.db = db;
		this.type = type;
		this.cacheStore = cacheStore;
	}

	@Override
	public int getColumnCount() throws SQLException {
		return getCursor().getColumnCount();
	}

	@Override
	public String getColumnName(int column) throws SQLException {
		return getCursor().getColumnName(column);
	}

	@Override
	public DatabaseResults runQuery(ObjectCache objectCache) throws SQLException {
		if (!type.isOkForQuery()) {
			throw new IllegalArgumentException("Cannot call query on a " + type + " statement");
		}
		// These results read this statement's cursor, so closing the statement closes the cursor
		// they read from.
		return new AndroidDatabaseResults(getCursor(), objectCache, cacheStore);
	}

	@Override
	public int runUpdate() throws SQLException {
		if (!type.isOkForUpdate()) {
			throw new IllegalArgumentException("Cannot call update on a " + type + " statement");
		}
		String finalSql = max == null ? sql : sql + " " + max;
		return execSql(db, "runUpdate", finalSql, getArgArray());
	}

	@Override
	public int runExecute() throws SQLException {
		if (!type.isOkForExecute()) {
			throw new IllegalArgumentException("Cannot call execute on a " + type + " statement");
		}
		return execSql(db, "runExecute", sql, getArgArray());
	}

	@Override
	public void close() {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Cleared so that a later getCursor runs the query again.
		cursor = null;
	}

	@Override
	public void closeQuietly() {
		close();
	}

	@Override
	public void cancel() {
		// SQLCipher 不支持取消查询
	}

	@Override
	public void setObject(int parameterIndex, Object obj, SqlType sqlType) throws SQLException {
		if (cursor != null) {
			throw new SQLException("Query already run. Cannot add argument values.");
		}
		if (args == null) {
			args = new ArrayList<Object>();
		}
		if (obj == null) {
			// ArrayList.add at an index inserts, so parameters must be set in order from 0 with no
			// gaps. Setting index 1 on an empty list throws IndexOutOfBoundsException, and setting
			// the same index twice shifts the entries after it.
			args.add(parameterIndex, null);
			return;
		}
		switch (sqlType) {
			case BYTE_ARRAY:
			case SERIALIZABLE:
				// Byte arrays and serializable values are kept as the objects themselves, while
				// every other accepted type is stored as its toString text; an Integer 42 becomes
				// "42".
				args.add(parameterIndex, obj);
				break;
			case BLOB:
			case BIG_DECIMAL:
				throw new SQLException("Invalid Android type: " + sqlType);
			case UNKNOWN:
				throw new SQLException("Unknown sql argument type: " + sqlType);
			default:
				args.add(parameterIndex, obj.toString());
				break;
		}
	}

	@Override
	public void setMaxRows(int max) throws SQLException {
		if (cursor != null) {
			throw new SQLException("Query already run. Cannot set max rows.");
		}
		this.max = max;
	}

	@Override
	public void setQueryTimeout(long millis) {
		// SQLCipher 查询不支持超时
	}

	private Cursor getCursor() throws SQLException {
		if (cursor == null) {
			// The limit is appended as a LIMIT clause, so max 10 runs "... LIMIT 10".
			String finalSql = max == null ? sql : sql + " LIMIT " + max;
			try {
				cursor = db.rawQuery(finalSql, getStringArray());
				cursor.moveToFirst();
			} catch (android.database.SQLException e) {
				// Android's unchecked SQLException is turned into the checked
				// java.sql.SQLException that ORMLite callers handle.
				throw SqlExceptionUtil.create("Problems executing Android query: " + finalSql, e);
			}
		}
		return cursor;
	}

	/**
	 * 执行语句并返回受影响的行数。
	 */
	static int execSql(SQLiteDatabase db, String label, String finalSql, Object[] argArray) throws SQLException {
		try {
			db.execSQL(finalSql, argArray);
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("Problems executing " + label + " Android statement: " + finalSql, e);
		}
		SQLiteStatement stmt = null;
		try {
			// SQLite's changes() gives the rows changed by the most recent INSERT, UPDATE or
			// DELETE on this connection, so it must run right after execSQL.
			stmt = db.compileStatement("SELECT CHANGES()");
			return (int) stmt.simpleQueryForLong();
		} catch (android.database.SQLException e) {
			// 取不到行数时按 1 行计
			return 1;
		} finally {
			if (stmt != null) {
				// Closed in finally so the compiled statement is released on every path, including
				// the fallback return.
				stmt.close();
			}
		}
	}

	private Object[] getArgArray() {
		if (args == null) {
			// An empty array, not null, goes to execSQL when no arguments were set.
			return new Object[0];
		}
		return args.toArray(new Object[args.size()]);
	}

	private String[] getStringArray() {
		if (args == null) {
			// A null array tells rawQuery that there are no selection arguments.
			return null;
		}
		return args.toArray(new String[args.size()]);
	}
}
