/*
 * Wraps preference store 0 so callers can save the login bean and read back the login bean and the
 * current role without handling keys themselves.
 */
package cn.teltaren.ssp.xxtUitl.rolerSerializable;

import android.content.Context;

import app.userstore.UserStorage;
import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;

/**
 * 登录信息与当前角色的序列化保存，与 {@link UserStorage} 和 BaseApplication.getRole 共用
 * 应用存储（SPreferenceUtil 存储 0）的 LOGIN_BEAN、CURRENT_ROLE 键。
 */
public class RoleSerializableUtil {

	private static final String KEY_LOGIN_BEAN = "LOGIN_BEAN";

	private static final String KEY_CURRENT_ROLE = "CURRENT_ROLE";

	/** 保存登录信息，传 null 清除 */
	public static void serializePerson(Context context, LoginBean bean) {
		SPreferenceUtil.getInstance(context, 0).setSerializable(KEY_LOGIN_BEAN, bean);
	}

	/** 读取保存的登录信息，没有时返回 null */
	public static LoginBean deserializePerson(Context context) {
		// Reads through UserStorage rather than KEY_LOGIN_BEAN directly, so this read and the
		// write in serializePerson depend on both using the same key.
		return UserStorage.loadLoginBean(context);
	}

	/** 读取保存的当前角色，没有时返回 null */
	public static Role getCurrentRole(Context context) {
		// The cast throws ClassCastException if anything other than a Role was stored under this
		// key.
		return (Role) SPreferenceUtil.getInstance(context, 0).getSerializable(KEY_CURRENT_ROLE);
	}
}
