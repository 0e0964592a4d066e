/*
 * Records which role (joinId) has completed its profile, in a RoleOpenControl table of the current
 * user's encrypted SQLCipher database. A role counts as done only when a row with its joinId
 * exists. The table is created the first time a helper is constructed.
 */
package cn.teltaren.xxt.db;

import android.content.Context;
import android.database.Cursor;

import core.app.base.data.security.DbKeys;
import net.sqlcipher.database.SQLiteDatabase;

import cn.teltaren.ssp.db.util.DatabaseHelper;

import java.sql.SQLException;

/**
 * 角色资料完善记录（当前用户库的 RoleOpenControl 表）：表中有某角色（joinId）的记录即该角色已完善资料。
 */
public class RoleOpenControlDBHelper {

	private final SQLiteDatabase db;

	private RoleOpenControlDBHelper(SQLiteDatabase db) {
		this.db = db;
		// IF NOT EXISTS makes this a no-op after the first run. The primary key allows only one
		// row per joinId.
		db.execSQL("CREATE TABLE IF NOT EXISTS RoleOpenControl (joinId INTEGER PRIMARY KEY)", new Object[0]);
	}

	public static RoleOpenControlDBHelper getInstance(Context context) throws SQLException {
		DatabaseHelper helper = DatabaseHelper.getInstance(context);
		// A null helper means no user database is open, which is reported as SQLException.
		if (helper == null) {
			throw new SQLException("no user database");
		}
		// The database is opened with the key held in DbKeys.PASSWORD.
		return new RoleOpenControlDBHelper(helper.getWritableDatabase(DbKeys.PASSWORD));
	}

	/** 该角色是否已完善资料 */
	public boolean findRole(int joinId) throws SQLException {
		Cursor c = db.rawQuery("SELECT joinId FROM RoleOpenControl WHERE joinId = ?", new String[] { String.valueOf(joinId) });
		try {
			// moveToFirst is true exactly when at least one row matched, and the cursor is always
			// closed afterwards.
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}
}
