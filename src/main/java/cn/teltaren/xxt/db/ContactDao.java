/*
 * Reads from local preferences whether the identity joinId has already sent a request to join a
 * class. One shared instance serves all callers, and a key that was never written reads as false.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import java.sql.SQLException;

import cn.teltaren.xxt.preference.SPreferenceUtil;

/**
 * 入班申请：以 joinId 登录的身份是否已经递交过加入班级的申请（记在本地设置里，键 "joinApplied_" + joinId）。
 */
public class ContactDao {

	private static ContactDao instance;
	private Context context;

	public static synchronized ContactDao getInstance(Context context) {
		if (instance == null) {
			instance = new ContactDao();
		}
		// The context is replaced with the application context on every call, so the shared
		// instance reads through the latest caller's application.
		instance.context = context.getApplicationContext();
		return instance;
	}

	public boolean hasApplied(int joinId) throws SQLException {
		return SPreferenceUtil.getInstance(context, 0).getBoolean("joinApplied_" + joinId, false);
	}
}
