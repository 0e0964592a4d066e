/*
 * Loads one class's abnormal attendance records for a day and shows them with a count-and-date
 * summary. onCreate reads classId and time from the intent, builds the views and adapter, then
 * calls AttendanceRequestApi.getStudentAttendanceAbnormal with this activity as the callback.
 * onGetResult parses a cmd "1001217" reply into ZJMAttendanceBeanList and passes its items to
 * showAttendance. showAttendance writes the summary and either fills the adapter or shows the
 * empty state.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.ZJMAttendanceListAdapter;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ZJMAttendanceBean;
import cn.teltaren.xxt.bean.ZJMAttendanceBeanList;
import cn.teltaren.xxt.http.attendance.AttendanceRequestApi;
import cn.teltaren.xxt.view.LoadingLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZJMTeacherAttendanceExceptionActivity extends XXTBaseActivity implements ResultCallback {
	private Context context;
	/**
	 * Static, so one value is shared by every instance of this activity and is overwritten by each
	 * readIntent; -1 means the intent carried no such extra.
	 */
	private static long classId = -1;
	private static long attendanceTime = -1;
	private ImageView backButton;
	private TextView titleView, summaryView;
	private LoadingLayout loadingLayout;
	private Intent intent;
	private String pendingText;

	private ListView exceptionListView;
	/** 当前登录的角色。 */
	private Role role;
	/** 当前用户角色类型。 */
	private int subRoleType = 0;
	/** 当前用户角色编号 */
	private int subRoleCode = 0;
	private List<ClassItem> classItems = new ArrayList<ClassItem>();
	private ZJMAttendanceListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjm_teacher_attendance_exception_activity);
		context = this;
		readIntent();
		initViews();
		requestAttendance(classId, attendanceTime);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void readIntent() {
		Intent intent = getIntent();
		classId = intent.getLongExtra("classId", -1);
		attendanceTime = intent.getLongExtra("time", -1);
	}

	private void initViews() {
		role = BaseApplication.getRole();
		if (role != null) {
			subRoleCode = role.getSubRoleType();
		}
		backButton = (ImageView) findViewById(R.id.iv_teacher_attendance_title_back);
		titleView = (TextView) findViewById(R.id.tv_attendance_title);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		exceptionListView = (ListView) findViewById(R.id.lv_attendance_exception);
		summaryView = (TextView) findViewById(R.id.textview_attendance);

		adapter = new ZJMAttendanceListAdapter(context);
		exceptionListView.setAdapter(adapter);
	}

	private void requestAttendance(long classId, long attendanceTime) {
		DialogUtil.showProgressDialog(ZJMTeacherAttendanceExceptionActivity.this, "正在加载...");
		AttendanceRequestApi.getInstance().getStudentAttendanceAbnormal(this, this, classId, attendanceTime);
	}

	@Override
	public void onGetResult(String requestCode, String cmd, JSONObject result, int status) {
		// The dialog is closed before any check so that early returns leave none open; the finally
		// block closes it again.
		DialogUtil.closeProgressDialog();
		if (status == 1)
			return;
		try {
			// A null result or a cmd field of -1 is ignored. A status other than 0 or 1 falls
			// through and changes nothing.
			if (result == null || result.getInt("cmd") == -1) {
				return;
			}
			if (status == 0) {
				if (cmd.equals("1001217")) {
					if (classItems != null) {
						classItems.clear();
					} else {
						classItems = new ArrayList<ClassItem>();
					}
					ZJMAttendanceBeanList attendanceBeanList = FastJsonUtil
							.parseObject(result.toString(), ZJMAttendanceBeanList.class);
					// If parsing yields null or getItems is null, the NullPointerException is
					// caught and printed, and neither the summary nor the list changes.
					List<ZJMAttendanceBean> attendanceBeans = attendanceBeanList.getItems();
					showAttendance(attendanceBeans);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DialogUtil.closeProgressDialog();
		}
	}

	private void showAttendance(List<ZJMAttendanceBean> attendanceBeenList) {
		// Example: three records show a count of 3 and fill the list. An empty list shows 0 and
		// the empty state, and the adapter keeps whatever data it already had.
		if (attendanceBeenList.size() > 0) {
			// The summary fills the count and the date of attendanceTime, formatted as
			// DateUtil.MONTH_DAY_PATTERN and wrapped in parentheses, into an HTML string resource.
			summaryView.setText(Html.fromHtml(getResources().getString(R.string.total_attendance_msg, attendanceBeenList.size(), "(" + DateUtil.convertDate2String(attendanceTime, DateUtil.MONTH_DAY_PATTERN) + ")")));
			adapter.setData(attendanceBeenList);
		} else {
			summaryView.setText(Html.fromHtml(getResources().getString(R.string.total_attendance_msg, 0, "(" + DateUtil.convertDate2String(attendanceTime, DateUtil.MONTH_DAY_PATTERN) + ")")));
			loadingLayout.showEmpty();
		}
	}

}
