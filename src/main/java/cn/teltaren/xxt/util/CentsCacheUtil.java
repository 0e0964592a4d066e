/*
 * Keeps one SharedPreferences file per account, named "cents_" plus the account. The static fields
 * are set by createAccountPrefs and used by every other method, so that call has to come first for
 * the account in use. The task list is stored as one JSON string under "task_list".
 */
package cn.teltaren.xxt.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * 成长值按账号缓存：签到标记 "sign" 与任务条件列表，存在以账号命名的配置文件里。
 */
public class CentsCacheUtil {

	/**
	 * Both fields are static and null until createAccountPrefs runs. A later call for another
	 * account replaces them for all callers.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;

	public static void createAccountPrefs(Context context, String account) {
		prefs = context.getSharedPreferences("cents_" + account, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	public static List<Object> getTaskList() {
		// If prefs has not been created yet or nothing is stored, an empty list is returned
		// instead of null.
		String json = prefs == null ? null : prefs.getString("task_list", null);
		return json == null ? new ArrayList<Object>() : JSON.parseArray(json);
	}

	public static void setTaskList(ArrayList taskList) {
		// commit() writes synchronously on the calling thread. prefsEditor must already exist, so
		// createAccountPrefs has to be called first.
		prefsEditor.putString("task_list", JSON.toJSONString(taskList)).commit();
	}
}
