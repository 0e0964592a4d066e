/*
 * Stand-in for SQLCipher's net.sqlcipher.database.SQLiteStatement: hands every call on to
 * Android's android.database.sqlite.SQLiteStatement (see SQLiteDatabase).
 */
package net.sqlcipher.database;

/** A compiled statement of the wrapped Android database. */
public class SQLiteStatement {

	private final android.database.sqlite.SQLiteStatement statement;

	SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
		this.statement = statement;
	}

	public void bindNull(int index) {
		statement.bindNull(index);
	}

	public void bindString(int index, String value) {
		statement.bindString(index, value);
	}

	public void bindLong(int index, long value) {
		statement.bindLong(index, value);
	}

	public void bindDouble(int index, double value) {
		statement.bindDouble(index, value);
	}

	public void bindBlob(int index, byte[] value) {
		statement.bindBlob(index, value);
	}

	public long executeInsert() {
		return statement.executeInsert();
	}

	public int executeUpdateDelete() {
		return statement.executeUpdateDelete();
	}

	public long simpleQueryForLong() {
		return statement.simpleQueryForLong();
	}

	public void close() {
		statement.close();
	}
}
