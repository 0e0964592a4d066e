/*
 * Sends timetable requests to SCHEDULE_URL through the inherited httpRequest, using one shared
 * instance that getInstance creates lazily. Unlike the message and notice methods, each method
 * here merges ShareData's app info into the new map before adding its own fields. As a result, a
 * caller's classId, id or type wins over any same-named app-info key. Several methods take the
 * callback before their final String argument, so their argument order differs from the other
 * request methods.
 */
package cn.teltaren.xxt.http.schedule;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 课表请求统一地址
 */
public class ScheduleRequestApi extends BaseNetworkRequestApi {

	private static ScheduleRequestApi api;

	private ScheduleRequestApi() {
	}

	public static ScheduleRequestApi getInstance() {
		// Creates the instance only when none exists yet, and returns the same one on every later
		// call.
		if (api == null) {
			api = new ScheduleRequestApi();
		}
		return api;
	}

	/**
	 * 更新课程课表 代码：100301
	 * @param context
	 * @param timetable
	 * @param classId
	 * @param id
	 * @param type
	 * @param callback
	 */
	public void updateSchedule(Context context, ArrayList<ScheduleListBean> timetable, String classId, String id, int type, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// The app info goes in first, so each put below overwrites any matching key it brought.
		params.putAll(ShareData.getInstance().getAppInfo("100301"));
		params.put("classId", classId);
		// The timetable list is stored as the list object itself and is not converted in this
		// method.
		params.put("timetable", timetable);
		params.put("id", id);
		params.put("type", type);
		httpRequest.request(context, URLHelper.SCHEDULE_URL, params, callback);

	}
	
	/**
	 * 删除课表 代码：100302
	 * @param context
	 * @param callback
	 * @param id
	 */
	public void delSchedule(Context context, ResultCallback callback, String id) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100302"));
		// Only the id and the app info are sent, so the id alone selects the timetable to delete.
		params.put("id", id);
		httpRequest.request(context, URLHelper.SCHEDULE_URL, params, callback);

	}
	
	/**
	 * 获取单个课程课表信息 代码：100303
	 * @param context
	 * @param callback
	 * @param classId
	 */
	public void requestSchedule(Context context, ResultCallback callback,String classId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100303"));
		params.put("classId", classId);
		httpRequest.request(context, URLHelper.SCHEDULE_URL, params, callback);

	}
	
	/**
	 * 获取单个课表所有课程信息 代码：100304
	 * @param context
	 * @param callback
	 * @param classId
	 */
	public void requestScheduleCourses(Context context, ResultCallback callback,String classId) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo("100304"));
		params.put("classId", classId);
		httpRequest.request(context, URLHelper.SCHEDULE_URL, params, callback);

	}
	
	/**
	 * 获取老师的班级信息 代码：100305
	 * @param context
	 * @param callback
	 */
	public void requestTeacherClass(Context context, ResultCallback callback) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		// No caller fields are added, so the request carries only the app info.
		params.putAll(ShareData.getInstance().getAppInfo("100305"));
		httpRequest.request(context, URLHelper.SCHEDULE_URL, params, callback);

	}
	
	
	
	// 关闭请求
	public void CancelRequest(Context context) {
		httpRequest.cancelRequests(context);
	}
}
