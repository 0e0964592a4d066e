/*
 * Implements ORMLite's DatabaseConnection over one SQLCipher SQLiteDatabase. Writes compile a
 * SQLiteStatement per call, bind typed arguments through bindArgs and close the statement in a
 * finally block. Queries go through rawQuery with their arguments turned into strings and are read
 * through AndroidDatabaseResults. Transactions and savepoints both map onto the database's nested
 * beginTransaction/endTransaction, so auto-commit simply means that no transaction is open.
 */
package cn.teltaren.ssp.db.ormlite.android;

import android.database.Cursor;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.misc.SqlExceptionUtil;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.StatementBuilder.StatementType;
import com.j256.ormlite.support.CompiledStatement;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.GeneratedKeyHolder;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteStatement;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Savepoint;

/**
 * ORMLite 数据库连接，基于 SQLCipher 的 SQLiteDatabase。
 */
public class CipherDatabaseConnection implements DatabaseConnection {

	/**
	 * The one database every operation runs on; close() closes it for every holder of this
	 * connection.
	 */
	private final SQLiteDatabase db;

	public CipherDatabaseConnection(SQLiteDatabase db) {
		this.db = db;
	}

	@Override
	public boolean isAutoCommitSupported() {
		return true;
	}

	@Override
	public boolean isAutoCommit() throws SQLException {
		try {
			return !db.inTransaction();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("problems getting auto-commit from database", e);
		}
	}

	@Override
	public void setAutoCommit(boolean autoCommit) {
		// 自动提交即不在事务中：关闭自动提交时开始事务，打开时提交当前事务
		if (autoCommit) {
			// Only the innermost transaction level is ended here; an outer level started elsewhere
			// stays open.
			if (db.inTransaction()) {
				// Marking success before endTransaction is what makes that level commit instead of
				// roll back.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		} else {
			if (!db.inTransaction()) {
				db.beginTransaction();
			}
		}
	}

	/**
	 * Each savepoint opens one more nested transaction level, and its name never reaches SQLite,
	 * so savepoints must be committed or rolled back in reverse order of creation.
	 */
	@Override
	public Savepoint setSavePoint(String name) throws SQLException {
		try {
			db.beginTransaction();
			return new NamedSavePoint(name);
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("problems beginning transaction " + name, e);
		}
	}

	/**
	 * The savepoint argument is ignored: this commits whichever transaction level is innermost.
	 */
	@Override
	public void commit(Savepoint savepoint) throws SQLException {
		try {
			db.setTransactionSuccessful();
			db.endTransaction();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("problems committing transaction", e);
		}
	}

	@Override
	public void rollback(Savepoint savepoint) throws SQLException {
		try {
			// 未标记成功就结束事务即回滚
			db.endTransaction();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("problems rolling back transaction", e);
		}
	}

	@Override
	public void releaseSavePoint(Savepoint savePoint) {
		// SQLite 的嵌套事务由 commit/rollback 结束
	}

	@Override
	public int executeStatement(String statementStr, int resultFlags) throws SQLException {
		// No bind arguments are passed and resultFlags is not used; the result is whatever
		// CipherCompiledStatement.execSql returns.
		return CipherCompiledStatement.execSql(db, "executeStatement", statementStr, new Object[0]);
	}

	@Override
	public CompiledStatement compileStatement(String statement, StatementType type, FieldType[] argFieldTypes,
			int resultFlags, boolean cacheStore) {
		// Argument field types and resultFlags are dropped; only the SQL, the database, the
		// statement type and the cacheStore flag reach the compiled statement.
		return new CipherCompiledStatement(statement, db, type, cacheStore);
	}

	@Override
	public int insert(String statement, Object[] args, FieldType[] argFieldTypes, GeneratedKeyHolder keyHolder)
			throws SQLException {
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(statement);
			bindArgs(stmt, args, argFieldTypes);
			// executeInsert returns the new row id, which becomes the generated key when a holder
			// is given; the method then always reports one row inserted.
			long rowId = stmt.executeInsert();
			if (keyHolder != null) {
				keyHolder.addKey(rowId);
			}
			return 1;
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("inserting to database failed: " + statement, e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public int update(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
		return updateDelete(statement, args, argFieldTypes, "updated");
	}

	@Override
	public int delete(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
		return updateDelete(statement, args, argFieldTypes, "deleted");
	}

	private int updateDelete(String statement, Object[] args, FieldType[] argFieldTypes, String label)
			throws SQLException {
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(statement);
			bindArgs(stmt, args, argFieldTypes);
			// executeUpdateDelete returns the number of rows changed, e.g. 3 for a delete that
			// matched three rows.
			return stmt.executeUpdateDelete();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create(label + " in database failed: " + statement, e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public <T> Object queryForOne(String statement, Object[] args, FieldType[] argFieldTypes,
			GenericRowMapper<T> rowMapper, ObjectCache objectCache) throws SQLException {
		Cursor cursor = null;
		try {
			// rawQuery binds every argument as text, so argFieldTypes is unused here; for example
			// an Integer 5 is bound as the string "5".
			cursor = db.rawQuery(statement, toStrings(args));
			AndroidDatabaseResults results = new AndroidDatabaseResults(cursor, objectCache, true);
			// No row yields null. Only the first row is mapped, and a second row replaces the
			// result with the MORE_THAN_ONE marker.
			if (!results.first()) {
				return null;
			}
			T first = rowMapper.mapRow(results);
			if (results.next()) {
				return MORE_THAN_ONE;
			}
			return first;
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("queryForOne from database failed: " + statement, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public long queryForLong(String statement) throws SQLException {
		SQLiteStatement stmt = null;
		try {
			stmt = db.compileStatement(statement);
			// Reads the first column of the first row of a query that takes no bind arguments.
			return stmt.simpleQueryForLong();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("queryForLong from database failed: " + statement, e);
		} finally {
			if (stmt != null) {
				stmt.close();
			}
		}
	}

	@Override
	public long queryForLong(String statement, Object[] args, FieldType[] argFieldTypes) throws SQLException {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(statement, toStrings(args));
			AndroidDatabaseResults results = new AndroidDatabaseResults(cursor, null, false);
			// An empty result gives 0 instead of an error.
			return results.first() ? results.getLong(0) : 0L;
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("queryForLong from database failed: " + statement, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void close() throws IOException {
		try {
			db.close();
		} catch (android.database.SQLException e) {
			throw new IOException("problems closing the database connection", e);
		}
	}

	@Override
	public void closeQuietly() {
		try {
			close();
		} catch (IOException e) {
			// 忽略
		}
	}

	@Override
	public boolean isClosed() throws SQLException {
		try {
			return !db.isOpen();
		} catch (android.database.SQLException e) {
			throw SqlExceptionUtil.create("problems detecting if the database is closed", e);
		}
	}

	@Override
	public boolean isTableExists(String tableName) {
		// sqlite_master's tbl_name also names the owning table for indexes and triggers, and the =
		// comparison is exact and case-sensitive, so the name must match as stored.
		Cursor cursor = db.rawQuery("SELECT DISTINCT tbl_name FROM sqlite_master WHERE tbl_name = ?",
				new String[] { tableName });
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Binds args[i] to parameter i + 1 because SQLite numbers parameters from 1. A null argument
	 * is bound as NULL whatever its type; otherwise argFieldTypes[i] picks the bind call, so it
	 * must be at least as long as args.
	 */
	private void bindArgs(SQLiteStatement stmt, Object[] args, FieldType[] argFieldTypes) throws SQLException {
		if (args == null) {
			return;
		}
		for (int i = 0; i < args.length; i++) {
			Object arg = args[i];
			if (arg == null) {
				stmt.bindNull(i + 1);
				continue;
			}
			switch (argFieldTypes[i].getSqlType()) {
				case STRING:
				case LONG_STRING:
				case CHAR:
					stmt.bindString(i + 1, arg.toString());
					break;
				case BOOLEAN:
				case BYTE:
				case SHORT:
				case INTEGER:
				case LONG:
					stmt.bindLong(i + 1, ((Number) arg).longValue());
					break;
				case FLOAT:
				case DOUBLE:
					stmt.bindDouble(i + 1, ((Number) arg).doubleValue());
					break;
				case BYTE_ARRAY:
				case SERIALIZABLE:
					// Both types must arrive as a byte[], so a serializable value has to be
					// serialized before it gets here.
					stmt.bindBlob(i + 1, (byte[]) arg);
					break;
				case DATE:
				case BLOB:
				case BIG_DECIMAL:
					// These SQL types have no bind mapping here and fail the statement before it
					// executes.
					throw new SQLException("Invalid Android type: " + argFieldTypes[i].getSqlType());
				default:
					throw new SQLException("Unknown sql argument type: " + argFieldTypes[i].getSqlType());
			}
		}
	}

	private String[] toStrings(Object[] args) {
		// Null or empty args become null, which rawQuery takes as having no selection arguments;
		// null elements stay null instead of becoming "null".
		if (args == null || args.length == 0) {
			return null;
		}
		String[] strings = new String[args.length];
		for (int i = 0; i < args.length; i++) {
			strings[i] = args[i] == null ? null : args[i].toString();
		}
		return strings;
	}

	/**
	 * Returned by setSavePoint: it carries only the caller's name with id 0, and no SQLite
	 * SAVEPOINT stands behind it.
	 */
	private static class NamedSavePoint implements Savepoint {

		private final String name;

		NamedSavePoint(String name) {
			this.name = name;
		}

		@Override
		public int getSavepointId() {
			return 0;
		}

		@Override
		public String getSavepointName() {
			return name;
		}
	}
}
