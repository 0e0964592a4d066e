/*
 * Stores one flag per guide key and user under key_userId, so key tip and user 42 give tip_42. A
 * missing flag counts as a first open.
 */
package cn.teltaren.xxt.bean;

import android.content.SharedPreferences;

/**
 * 聊天窗口的首次打开引导：每个引导键按用户 id 记一次“已看过”。
 */
public class PreferenceFirstOpenChatEntity {

	public static boolean isFirstOpen(SharedPreferences shares, String key, int userId) {
		return !shares.getBoolean(key + "_" + userId, false);
	}

	public static void firstOpen(SharedPreferences shares, String key, int userId) {
		shares.edit().putBoolean(key + "_" + userId, true).commit();
	}
}
