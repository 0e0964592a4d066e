/*
 * Records the event name only; the Context is not used.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;

import app.statistics.StatisticsUploader;

/** 用户操作记录：按事件名计入功能点击统计（StatisticsUploader，启动时上传）。 */
public class UserActionLogger {

	public static void logEvent(Context context, String event) {
		StatisticsUploader.recordStatistic(event);
	}
}
