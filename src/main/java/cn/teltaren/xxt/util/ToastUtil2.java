/*
 * Short Toast helpers with fixed texts, a URL check that defers to UIUtil.isUrl, and a check on
 * the global role held by BaseApplication.
 */
package cn.teltaren.xxt.util;

import android.content.Context;
import android.widget.Toast;

import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 提示和地址判断。
 */
public class ToastUtil2 {

	/** 以 http、https、ftp 开头的地址 */
	public static boolean isValidUrl(String url) {
		return UIUtil.isUrl(url);
	}

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, String text) {
		show(context, text);
	}

	/** 以申请加入的身份登录（有 joinId）而还没有班级：班级的功能要等入班 */
	public static boolean needsJoinClass() {
		Role role = BaseApplication.getRole();
		// A missing role counts as not needing to join; a role with joinId 3 and classId 0 needs
		// to join, while one with classId 12 does not.
		return role != null && role.getJoinId() > 0 && role.getClassId() <= 0;
	}

	public static void showApplyPending(Context context) {
		show(context, "入班申请正在审核，请耐心等待");
	}

	/** 当前身份不能用这一项 */
	public static void showNoPermission(Context context) {
		show(context, "您没有权限使用此功能");
	}

	public static void showJoinClassTip(Context context) {
		show(context, "请先申请加入班级");
	}
}
