/*
 * Turns a role's web-app items into the string maps used by the home-screen tool grid. The check
 * state comes from the comma-separated id list "study_tools_ids" in a preference file named for
 * the role. Every value is a string, and flags are "1" or "0".
 */
package cn.teltaren.xxt.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.teltaren.xxt.bean.H5Item;
import cn.teltaren.xxt.bean.PreferenceToolsEntity;
import cn.teltaren.xxt.bean.Role;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页功能表格的数据：学习工具为角色的网页应用（html5Items），每项一个 Map（image、name、type 为其 id、
 * from 为 "0"、ischeck 为是否已选到首页（偏好设置 study_tools_ids）、isclicked）。
 */
public class CpToolsLoader {

	public static List<Map<String, String>> loadStudyTools(Context context, Role role) {
		// The file name is derived from the role, so each role has its own checked list. Mode 0 is
		// Context.MODE_PRIVATE.
		SharedPreferences settings = context.getSharedPreferences(PreferenceToolsEntity.getPreferenceName(context, role), 0);
		// With nothing stored, the empty string splits into a single empty entry, so only an item
		// with an empty id would show as checked. Stored "a,b" marks items with id "a" and "b".
		List<String> checked = Arrays.asList(settings.getString("study_tools_ids", "").split(","));
		List<Map<String, String>> tools = new ArrayList<Map<String, String>>();
		if (role == null || role.getHtml5Items() == null) {
			return tools;
		}
		for (H5Item item : role.getHtml5Items()) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("image", item.getIcon());
			map.put("name", item.getName());
			map.put("type", item.getId());
			map.put("from", "0");
			// The item's id is also stored under "type", and that is the value matched against the
			// stored list.
			map.put("ischeck", checked.contains(item.getId()) ? "1" : "0");
			map.put("isclicked", "0");
			tools.add(map);
		}
		return tools;
	}
}
