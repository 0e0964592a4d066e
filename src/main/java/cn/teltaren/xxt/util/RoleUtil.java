/*
 * Parses a class list reply into a given Role and gates class features on an access level. Any
 * level above zero passes silently, while zero or below shows a Toast and returns false. The four
 * check methods all end in checkClassAccess, so changing its rule changes all of them.
 */
package cn.teltaren.xxt.util;

import android.content.Context;

import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.Role;

/**
 * 按角色的开通级别放行：未开通业务（级别 0）的用户看到提示，不能用班级的功能；从班级列表回复更新角色的班级。
 */
public class RoleUtil {

	/** 班级列表回复（items：id、name）中第 index 个班级成为角色 role 的当前班级；没有该班级时不变 */
	public static Role parseRole(String json, Role role, int index) {
		ClassList classes = FastJsonUtil.parseObject(json, ClassList.class);
		// The Role is changed in place and also returned; index must be non-negative, since only
		// the upper bound is checked. With three items, index 2 is used and index 3 leaves the
		// role as it was.
		if (classes != null && classes.getItems() != null && classes.getItems().size() > index) {
			ClassItem item = classes.getItems().get(index);
			role.setClassId(item.getId());
			role.setClassName(item.getName());
		}
		return role;
	}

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
