package cn.teltaren.xxt.utils;

import java.util.Comparator;
import java.util.Map;

/**
 * 首页消息栏按最新消息时间（"time"，毫秒）从新到旧排，没有时间的排在后面。
 */
public class MessageTimeComparator implements Comparator<Map<String, String>> {

	@Override
	public int compare(Map<String, String> a, Map<String, String> b) {
		return Long.compare(time(b), time(a));
	}

	private static long time(Map<String, String> item) {
		String time = item.get("time");
		return time == null || time.isEmpty() ? 0 : Long.parseLong(time);
	}
}
