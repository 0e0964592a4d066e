/*
 * Sends usage reports to MSG_URL, each a flat map of named fields plus the common fields for the
 * report command. The trace variants fill their map by position: the n-th value goes under the
 * n-th name in a field-name array, so argument order and array order must stay in step. The
 * instance is created lazily on the first getInstance and carries no context; each call supplies
 * its own.
 */
package cn.teltaren.xxt.api.message;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.Map;

/**
 * 使用痕迹与资源统计上报（50005），发往 MSG_URL；应答只记日志。
 */
public class MessageApi extends BaseNetworkRequestApi {
	private static MessageApi api;

	public static MessageApi getInstance() {
		if (api == null) {
			api = new MessageApi();
		}
		return api;
	}

	/**
	 * Order matters here. report pairs values[i] with REPORT_FIELDS[i], so inserting or moving a
	 * name shifts every later value to the wrong key.
	 */
	private static final String[] REPORT_FIELDS = { "userId", "areaAbb", "token", "schoolId", "userType",
			"appType", "sourceId", "sourceName", "page", "size", "key", "position", "platformType", "actionType",
			"version", "deviceId", "classId", "gradebank", "systemVersion", "networkType" };

	private void report(Context context, ResultCallback callback, Object... values) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Loops over the values, not over the names. More values than names would throw
		// ArrayIndexOutOfBoundsException; fewer would leave the trailing names out of the map.
		for (int i = 0; i < values.length; i++) {
			// Primitive arguments arrive boxed through the varargs; for example, userId 42 is
			// stored as Integer 42 under "userId".
			params.put(REPORT_FIELDS[i], values[i]);
		}
		// Runs last, so any key that getAppInfo also returns overrides the reported value.
		params.putAll(ShareData.getInstance().getAppInfo("50005"));
		httpRequest.request(context, URLHelper.MSG_URL, params, callback);
	}

	/** 应用使用痕迹 */
	public void reportTrace(Context context, int userId, String areaAbb, String token, int schoolId, int userType,
			String appType, int sourceId, String sourceName, int page, int size, String key, int position,
			String platformType, String actionType, String version, String deviceId, int classId, String gradebank,
			String systemVersion, String networkType, ResultCallback callback) {
		report(context, callback, userId, areaAbb, token, schoolId, userType, appType, sourceId, sourceName, page,
				size, key, position, platformType, actionType, version, deviceId, classId, gradebank, systemVersion,
				networkType);
	}

	/** 学习资源浏览 */
	public void requestResources(Context context, int userId, String areaAbb, String token, int schoolId,
			int userType, String appType, int sourceId, String sourceName, int page, int size, String key,
			int position, String platformType, String actionType, String version, String deviceId, int classId,
			String gradebank, String systemVersion, String networkType, ResultCallback callback) {
		// Forwards unchanged, so a resource view is sent exactly as a trace report with the same
		// fields.
		reportTrace(context, userId, areaAbb, token, schoolId, userType, appType, sourceId, sourceName, page, size,
				key, position, platformType, actionType, version, deviceId, classId, gradebank, systemVersion,
				networkType, callback);
	}

	/**
	 * Matches REPORT_FIELDS for the first 18 names. The last two are newsKey and newsName in place
	 * of systemVersion and networkType.
	 */
	private static final String[] NEWS_FIELDS = { "userId", "areaAbb", "token", "schoolId", "userType", "appType",
			"sourceId", "sourceName", "page", "size", "key", "position", "platformType", "actionType", "version",
			"deviceId", "classId", "gradebank", "newsKey", "newsName" };

	/** 资讯浏览（关注页） */
	public void requestNewsList(Context context, int userId, String areaAbb, String token, int schoolId,
			int userType, String appType, int sourceId, String sourceName, int page, int size, String key,
			int position, String platformType, String actionType, String version, String deviceId, int classId,
			String gradebank, String newsKey, String newsName, ResultCallback callback) {
		// Uses the same positional pairing as report, but against NEWS_FIELDS, so this literal's
		// order must match that array.
		Object[] values = { userId, areaAbb, token, schoolId, userType, appType, sourceId, sourceName, page, size,
				key, position, platformType, actionType, version, deviceId, classId, gradebank, newsKey, newsName };
		Map<String, Object> params = new HashMap<String, Object>();
		for (int i = 0; i < values.length; i++) {
			params.put(NEWS_FIELDS[i], values[i]);
		}
		params.putAll(ShareData.getInstance().getAppInfo("50005"));
		httpRequest.request(context, URLHelper.MSG_URL, params, callback);
	}

	/** 功能选择（如首页设置） */
	public void sendRequest(Context context, boolean guest, int sourceId, int page, int size, String key,
			int position, String selectedIds, String version, String networkType, ResultCallback callback) {
		// Builds named keys directly and does not put the user and device fields itself, unlike
		// the trace reports.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("guest", guest);
		params.put("sourceId", sourceId);
		params.put("page", page);
		params.put("size", size);
		params.put("key", key);
		params.put("position", position);
		params.put("selectedIds", selectedIds);
		params.put("version", version);
		params.put("networkType", networkType);
		params.putAll(ShareData.getInstance().getAppInfo("50005"));
		httpRequest.request(context, URLHelper.MSG_URL, params, callback);
	}
}
