/*
 * Stores and reads per-role term start and end times in preferences and turns a start and end pair
 * into a rounded-up week count.
 */
package cn.teltaren.xxt.util;

import android.content.Context;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;

/**
 * 学期起止日期（毫秒）按角色保存在本地，未设置时为 -1；以及学期周数的计算
 */
public class TermUtil {

	private static final long WEEK_MILLIS = 7L * 24 * 60 * 60 * 1000;

	private static String key(String name, Role role) {
		// Keys include both user id and user type, so roles of one user with different types keep
		// separate terms; TERM_START_TIME with id 5 and type 1 gives "TERM_START_TIME_5_1".
		return name + "_" + role.getUserId() + "_" + role.getUserType();
	}

	public static long getTermStartTime(Context context, Role role) {
		return SPreferenceUtil.getInstance(context, 0).getLong(key("TERM_START_TIME", role), -1);
	}

	public static long getTermEndTime(Context context, Role role) {
		return SPreferenceUtil.getInstance(context, 0).getLong(key("TERM_END_TIME", role), -1);
	}

	public static void saveTermStartTime(Context context, Role role, long time) {
		SPreferenceUtil.getInstance(context, 0).setLong(key("TERM_START_TIME", role), time);
	}

	public static void saveTermEndTime(Context context, Role role, long time) {
		SPreferenceUtil.getInstance(context, 0).setLong(key("TERM_END_TIME", role), time);
	}

	/** 起止日期之间的周数，不足一周按一周算；任一日期未设置或结束不晚于开始时为 0 */
	public static long calcWeekCount(long start, long end) {
		if (start <= 0 || end <= start) {
			return 0;
		}
		// Rounds up: a span of 8 days gives (8 days + 7 days - 1 ms) / 7 days = 2, and exactly 7
		// days gives 1.
		return (end - start + WEEK_MILLIS - 1) / WEEK_MILLIS;
	}
}
