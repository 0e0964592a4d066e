/*
 * Gates a feature on a role level: level 0 opens the guest-limit page and returns false, and every
 * other value, negatives included, is allowed.
 */
package cn.teltaren.ssp.xxtUitl.permission;

import android.app.Activity;

import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

/**
 * 按角色等级判断能否使用功能：等级 0（游客、未开通业务）不能用，转到游客限制页（登录），
 * 与首页菜单的处理相同。
 */
public class LevelChecker {

	public static boolean isAllowed(Activity activity, int level) {
		if (level == 0) {
			Navigator.open(activity, PrefKeys.GUEST_LIMIT);
			return false;
		}
		return true;
	}
}
