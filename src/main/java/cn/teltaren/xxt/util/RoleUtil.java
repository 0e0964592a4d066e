package cn.teltaren.xxt.util;

import android.content.Context;

import app.ui.dialog.ToastUtil;

/**
 * 按角色的开通级别放行：未开通业务（级别 0）的用户看到提示，不能用班级的功能。
 */
public class RoleUtil {

	/** 班级相册、成长记录等班级功能 */
	public static boolean checkClassAccess(Context context, int level) {
		if (level > 0) {
			return true;
		}
		ToastUtil.showToast(context, "开通业务后才能使用该功能");
		return false;
	}

	public static boolean checkPhotoPermission(Context context, int level) {
		return checkClassAccess(context, level);
	}

	/** 学期设置 */
	public static boolean checkTermSetting(Context context, int level) {
		return checkClassAccess(context, level);
	}

	public static boolean checkSettingPermission(Context context, int level) {
		return checkTermSetting(context, level);
	}
}
