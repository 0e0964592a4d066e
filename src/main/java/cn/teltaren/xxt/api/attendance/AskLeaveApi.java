/*
 * Singleton that sends attendance and leave requests to ATTENDANCE_URL through the inherited
 * httpRequest. Every public method passes its command code and its fields to send. send starts
 * from ShareData's common fields for that code, then adds the fields given as alternating name and
 * value arguments. Results go straight to the caller's callback, and the same callback can be
 * reused across calls.
 */
package cn.teltaren.xxt.api.attendance;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;

/**
 * 考勤与请假接口（旧版页面）：每个请求带上 ShareData 的公共字段和 cmd，发往考勤模块。
 */
public class AskLeaveApi extends BaseNetworkRequestApi {

	private static AskLeaveApi api;

	private AskLeaveApi() {
	}

	/**
	 * Created on first use and shared by every caller afterwards.
	 */
	public static AskLeaveApi getInstance() {
		if (api == null) {
			api = new AskLeaveApi();
		}
		return api;
	}

	/**
	 * The fields alternate name and value; for example ("classId", 5L, "time", t) puts classId 5
	 * and time t into the request. Every name must be a String, or the cast below throws.
	 */
	private void send(Context context, ResultCallback callback, String cmd, Object... fields) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.putAll(ShareData.getInstance().getAppInfo(cmd));
		// The loop runs only while a full pair remains, so a trailing name with no value is
		// dropped, and an empty list sends only the common fields.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			// Fields are added after the common ones, so a field with the same key replaces the
			// common value.
			params.put((String) fields[i], fields[i + 1]);
		}
		httpRequest.request(context, URLHelper.ATTENDANCE_URL, params, callback);
	}

	/** 班级考勤统计（上学：迟到、请假、未打卡；放学：早退、请假） */
	public void requestAttendanceStatistics(Context context, ResultCallback callback, long classId, long time) {
		send(context, callback, "100121", "classId", classId, "time", time);
	}

	/** 某一时段的考勤明细，type 为时段与上学/放学 */
	public void requestAttendanceDetail(Context context, ResultCallback callback, long classId, long time, String type) {
		// The classId and time fields are the same as in the statistics call; type picks which
		// time slot the detail is for.
		send(context, callback, "100122", "classId", classId, "time", time, "type", type);
	}

	/** 家长查看孩子某天的考勤 */
	public void getAttendance(Context context, ResultCallback callback, long date) {
		send(context, callback, "100123", "date", date);
	}

	/** 请假列表：type 1 待审批，2 已审批，3 家长自己的，4 老师代请的；lastId 为上一页最后一条，0 从头 */
	public void getLeaveList(Context context, ResultCallback callback, int type, long start, long end, long lastId,
			int pageSize) {
		// Paging is by lastId rather than a page number, so the next page starts after the last
		// item already shown.
		send(context, callback, "100124", "type", type, "start", start, "end", end, "lastId", lastId,
				"pageSize", pageSize);
	}

	/** 审批请假：ids 以逗号分隔，state 1 同意 2 拒绝 */
	public void approveLeave(Context context, ResultCallback callback, String ids, int state) {
		send(context, callback, "100125", "ids", ids, "state", state);
	}

	/** 家长请假，需要登录密码 */
	public void askForLeave(Context context, ResultCallback callback, String content, String password, long startTime,
			long endTime) {
		send(context, callback, "100127", "content", content, "password", password, "startTime", startTime,
				"endTime", endTime);
	}

	/** 老师为所选家长的孩子请假 */
	public void askForLeave(Context context, ResultCallback callback, String classId, String content, long startTime,
			long endTime, String receiverIds) {
		send(context, callback, "100128", "classId", classId, "content", content, "startTime", startTime,
				"endTime", endTime, "receiverIds", receiverIds);
	}

	/** 老师所在（班主任）班级 */
	public void getBelongClass(Context context, ResultCallback callback) {
		// This request carries no fields of its own; the common fields for 100129 identify the
		// teacher.
		send(context, callback, "100129");
	}

	/** 某时段、某类考勤的学生 */
	public void queryStudentAttendanceList(Context context, ResultCallback callback, int section, int type, long date,
			long classId) {
		// This method and queryDetail both send command 1001211 but with different field sets:
		// this one sends section, type, date and classId.
		send(context, callback, "1001211", "section", section, "type", type, "date", date, "classId", classId);
	}

	/** 某时段上学或放学的学生考勤 */
	public void queryDetail(Context context, ResultCallback callback, long classId, long time, int goOrLeave,
			int section) {
		// The time argument is sent under the key "date", and goOrLeave is sent instead of type.
		send(context, callback, "1001211", "classId", classId, "date", time, "goOrLeave", goOrLeave,
				"section", section);
	}

	/** 一个学生今天、本周或本月的考勤记录 */
	public void queryStudentAttendanceDetail(Context context, ResultCallback callback, int studentId, int type) {
		send(context, callback, "1001212", "studentId", studentId, "type", type);
	}

	/** 班级学生 */
	public void queryClassStudents(Context context, ResultCallback callback, long classId) {
		send(context, callback, "1001213", "classId", classId);
	}

	/** 在校、离校、进出宿舍的人数 */
	public void requestAtSchools(Context context, ResultCallback callback, long classId, long date) {
		send(context, callback, "1001215", "classId", classId, "date", date);
	}
}
