/*
 * Builds the side-menu rows in a fixed order, each a map of its array index as a string id plus
 * its label.
 */
package cn.teltaren.xxt.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.teltaren.xxt.bean.Role;

/**
 * 主界面侧滑菜单的各行：键 "id"（MainActivity.onItemClick 按它分派，0–7）与 "name"。
 * 各行能否使用由 onItemClick 按身份等级判断。
 */
public class MenuConfig {

	private static final String[] NAMES = { "业务办理", "人人通", "客服中心", "分享给好友", "切换身份", "设置",
			"已开通业务", "更多应用" };

	/**
	 * Every role gets the same eight rows, and each id equals its position, so reordering NAMES
	 * changes what each id dispatches to.
	 */
	public static List<Map<String, String>> getMenuList(Role user) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 0; i < NAMES.length; i++) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("id", String.valueOf(i));
			item.put("name", NAMES[i]);
			list.add(item);
		}
		return list;
	}
}
