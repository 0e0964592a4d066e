/*
 * A null role maps to tools; user 7 of type 2 maps to tools_7_2.
 */
package cn.teltaren.xxt.bean;

import android.content.Context;

/**
 * 角色的功能设置（选到首页的功能等）所在偏好设置的名称。
 */
public class PreferenceToolsEntity {

	public static String getPreferenceName(Context context, Role role) {
		return role == null ? "tools" : "tools_" + role.getUserId() + "_" + role.getUserType();
	}
}
