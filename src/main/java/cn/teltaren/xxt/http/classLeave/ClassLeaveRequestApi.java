package cn.teltaren.xxt.http.classLeave;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

/**
 * Singleton wrapper that builds the parameter map for each leave request and sends it through the
 * inherited httpRequest to one shared URL.
 */
public class ClassLeaveRequestApi extends BaseNetworkRequestApi {
	private static ClassLeaveRequestApi api;

	private ClassLeaveRequestApi() {

	}

	/**
	 * Lazy and unsynchronized, so two threads calling this at once for the first time could each
	 * build an instance; call it from one thread.
	 */
	public static ClassLeaveRequestApi getInstance() {
		if (api == null) {
			api = new ClassLeaveRequestApi();
		}
		return api;
	}

	/**
	 * 取消请求
	 * 
	 * @param context
	 */
	public void CancelRequest(Context context) {
		httpRequest.cancelRequests(context);
	}

	/**
	 * "批准请假"－审批老师请假
	 * 
	 * @param context
	 * @param classLeaveId
	 *            - 请假主键Id （必须）
	 * @param flag
	 *            - 是否批准标示 （必须）
	 * @param callback
	 */
	public void approvedLeave(Context context, int classLeaveId, int flag,
			ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// App info is copied in first so that any key it shares with the fields put below is
		// overwritten by the caller's value.
		maps.putAll(ShareData.getInstance().getAppInfo("101003"));
		maps.put("classLeaveId", classLeaveId);
		maps.put("flag", flag);
		// All five leave calls use the same URL; only the code passed to getAppInfo tells the
		// operations apart.
		httpRequest.request(context, URLHelper.CLASS_LEAVE_URL, maps,
				callback);
	}

	/**
	 * "请假"－老师或家长对班级请假
	 * 
	 * @param context
	 * @param beginTime
	 *            开始日期
	 * @param endTime
	 *            结束日期
	 * @param reason
	 *            请假原因
	 * @param callback
	 */
	public void askForLeave(Context context, long beginTime, long endTime,
			String reason, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		// The dates are sent exactly as given, as long values, and nothing checks that beginTime
		// is not after endTime.
		maps.putAll(ShareData.getInstance().getAppInfo("101002"));
		maps.put("beginTime", beginTime);
		maps.put("endTime", endTime);
		maps.put("reason", reason);
		httpRequest.request(context, URLHelper.CLASS_LEAVE_URL, maps,
				callback);
	}

	/**
	 * "待审批请假条数"－获取待审批请假条数的消息(老师获取 家长获取)
	 * 
	 * @param context
	 * @param callback
	 */
	public void getNotApprovedCount(Context context, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("101005"));
		httpRequest.request(context, URLHelper.CLASS_LEAVE_URL, maps,
				callback);
	}

	/**
	 * "学生请假列表查询"－查询老师或家长对班级的请假条
	 * 
	 * @param context
	 * @param pageSize
	 *            每页显示条数 （必须）
	 * @param startRow
	 *            每页开始记录标示 （必须）
	 * @param callback
	 */
	public void getParentLeaveList(Context context, int pageSize,
			int startRow, ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("101001"));
		// pageSize and startRow are passed on without checks, so zero or negative values go to the
		// server as they are.
		maps.put("pageSize", pageSize);
		maps.put("startRow", startRow);
		httpRequest.request(context, URLHelper.CLASS_LEAVE_URL, maps,
				callback);
	}

	/**
	 * "教师请假列表查询"－ 获取教师请假列表（家长查询）
	 * 
	 * @param context
	 * @param beginTime
	 *            请假的开始日期 (必须)
	 * @param endTime
	 *            请假的结束日期 （必须）
	 * @param flag
	 *            老师请假状态 0 请假处理中 1 请假通过 2 请假拒绝 （必须）
	 * @param pageSize
	 *            表示每页显示条数 （必须）
	 * @param startRow
	 *            表示每页开始记录标示 （必须）
	 * @param callback
	 */
	public void getTeacherLeaveList(Context context, long beginTime,
			long endTime, int flag, int pageSize, int startRow,
			ResultCallback callback) {
		HashMap<String, Object> maps = new HashMap<String, Object>();
		maps.putAll(ShareData.getInstance().getAppInfo("101004"));
		maps.put("beginTime", beginTime);
		maps.put("endTime", endTime);
		maps.put("flag", flag);
		maps.put("pageSize", pageSize);
		maps.put("startRow", startRow);
		httpRequest.request(context, URLHelper.CLASS_LEAVE_URL, maps,
				callback);
	}
}
