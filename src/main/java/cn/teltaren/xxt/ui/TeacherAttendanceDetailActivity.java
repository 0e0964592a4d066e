/*
 * Shows one period's attendance for one class. It takes the summary beans, class id, day, period
 * type and class name from the launching intent and shows the counts at once. It then requests
 * per-category detail, and the reply overwrites the category label views. onCreate needs initViews
 * before bindIntentData, which writes into the views, and bindIntentData before requestDetail,
 * which sends the static classId, time and type that bindIntentData sets.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.GoSchoolBean;
import cn.teltaren.xxt.bean.LeaveSchoolBean;
import cn.teltaren.xxt.bean.TeacherAttendanceDetailBean;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class TeacherAttendanceDetailActivity extends XXTBaseActivity implements ResultCallback{

	private TextView classNameText, attendanceDateText,
			attendancePeriodText;
	private TextView lateText, lateNumText, earlyLeaveText,
			earlyLeaveNumText, askForLeaveText, askForLeaveNumText,
			uncardText, uncardNumText, absentText, absentNumText;
	/**
	 * Static fields overwritten from each launching intent. classId and time default to 0, and
	 * type defaults to 1.
	 */
	private static long time = 0;
	private static long classId = 0;
	private static int type = 0;
	private String className;

	private GoSchoolBean goBean = null;
	private LeaveSchoolBean leaveBean = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_attendance_detail);
		initViews();
		bindIntentData();
		requestDetail();
	}

	private void initViews() {
		classNameText = (TextView) findViewById(R.id.class_name);
		attendanceDateText = (TextView) findViewById(R.id.attendance_date);
		attendancePeriodText = (TextView) findViewById(R.id.attendance_period);

		lateText = (TextView) findViewById(R.id.txt_attendance_late);
		lateNumText = (TextView) findViewById(R.id.txt_attendance_late_num);
		earlyLeaveText= (TextView) findViewById(R.id.txt_attendance_zaotui);
		earlyLeaveNumText= (TextView) findViewById(R.id.txt_attendance_zaotui_num);
		askForLeaveText= (TextView) findViewById(R.id.txt_attendance_ask_for_leave);
		askForLeaveNumText= (TextView) findViewById(R.id.txt_attendance_ask_for_leave_num);
		uncardText= (TextView) findViewById(R.id.txt_attendance_uncard);
		uncardNumText= (TextView) findViewById(R.id.txt_attendance_uncard_num);
		absentText= (TextView) findViewById(R.id.txt_attendance_absent);
		absentNumText= (TextView) findViewById(R.id.txt_attendance_absent_num);
	}

	private void bindIntentData() {
		Intent intent = getIntent();
		goBean = (GoSchoolBean) intent.getSerializableExtra("goBean");
		leaveBean = (LeaveSchoolBean) intent.getSerializableExtra("leaveBean");

		classId = intent.getLongExtra("classId", 0);
		time = intent.getLongExtra("time", 0);
		type = intent.getIntExtra("type", 1);
		className = intent.getStringExtra("className");
		// With no time extra, 0 is formatted as the displayed date.
		attendanceDateText.setText(DateUtil.formatChineseDate(DateUtil.getDate(time)));

		// If either bean is missing, the count views keep their layout text and the problem is
		// only logged.
		if (goBean == null || leaveBean == null) {
			LogUtil.showLog("TeacherAttendanceDetailActivity", "class info is null!");
		} else {
			// 设置汇总统计
			lateNumText.setText(String.valueOf(goBean.getLate()) + "人");
			earlyLeaveNumText.setText(String.valueOf(leaveBean
					.getLeave()) + "人");
			askForLeaveNumText.setText(String.valueOf(goBean
					.getLeave()) + "人");
			uncardNumText.setText(String.valueOf(goBean.getNotsign()) + "人");
			absentNumText.setText(String.valueOf(leaveBean
					.getAway()) + "人");
		}

		// Types other than 1 to 3 leave the period label unchanged.
		if(type==1){
			attendancePeriodText.setText("上午");
		}else if(type==2){
			attendancePeriodText.setText("下午");
		}else if(type==3){
			attendancePeriodText.setText("晚上");
		}
		
		if(className!=null){
			classNameText.setText(className);
		}
		
	}

	private void requestDetail() {
		DialogUtil.showProgressDialog(this, "正在查询，请稍候...");
		// The period type is sent as a string, e.g. 2 becomes "2".
		AskLeaveApi.getInstance().requestAttendanceDetail(this, this, classId, time, String.valueOf(type));
	}

	@Override
	public void onGetResult(String action, String messages, JSONObject response,
			int status) {
		DialogUtil.closeProgressDialog();
		if (status == 1) {
			ToastUtil.showToast(TeacherAttendanceDetailActivity.this,
					"网络连接出错，请重试...");
			return;
		}
		try {
			// Every failure, including a reply without a cmd key (caught below), leaves the labels
			// unchanged. Only a null response, cmd -1 or a non-zero status shows the toast.
			if (response == null || (response != null && response.getInt("cmd") == -1)||status!=0) {
				ToastUtil.showToast(TeacherAttendanceDetailActivity.this,
						"网络连接出错，请重试...");
				return;
			}
			// 网络请求成功
			if (status == 0) {
				int cmd = response.getInt("cmd");
				switch (cmd) {
				// This case fills the label views, not the count views filled in bindIntentData.
				case 100122:
					TeacherAttendanceDetailBean bean = FastJsonUtil
							.parseObject(response.toString(),
									TeacherAttendanceDetailBean.class);
					if (bean != null) {
						lateText.setText(bean.getLate());
						askForLeaveText.setText(bean.getLeave());
						uncardText.setText(bean.getNotsign());
						earlyLeaveText.setText(bean.getLeaveEarly());
						absentText.setText(bean.getAway());
					}
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The dialog is also closed before the checks, so it closes on every return path.
			DialogUtil.closeProgressDialog();
		}
	}
}
