/*
 * Shows a teacher one class's attendance counts for one day, split into morning, afternoon and
 * night, and opens the detail, leave-info and write-leave screens. onResume requests the class
 * list or the counts, and every reply comes back through onGetResult, where the cmd value picks
 * the handler. The class list fills classItems, selectClass sets the static classId, and
 * loadAttendance requests counts for that class and the static time. The class and date dialogs
 * call back into this activity, and the package name decides which controls are shown, which are
 * clickable and which requests are sent at all.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.GoSchoolBean;
import cn.teltaren.xxt.bean.LeaveSchoolBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.SelectClassDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class TeacherAttendanceActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener,
		SelectClassDialog.OnSelectClassOperationListener, SelectClassDialog.UpdateClassPositionListener {

	private LinearLayout amLayout, pmLayout, nightLayout;
	/**
	 * Each row of count fields is filled by setCountText from one pair of go/leave beans.
	 */
	private TextView amLateNum, amLeaveNum, amUncardNum, amEarlyLeaveNum,
			amAbsentNum;
	private TextView pmLateNum, pmLeaveNum, pmUncardNum, pmEarlyLeaveNum,
			pmAbsentNum;
	private TextView noonLateNum, noonLeaveNum, noonUncardNum,
			noonEarlyLeaveNum, noonAbsentNum;

	/**
	 * These count rows get click listeners only under cn.teltaren.xxt.guangdong.
	 */
	private LinearLayout amLateLinear, amLeaveLinear, amUncardLinear,
			amEarlyLeaveLinear, amAbsentLinear;
	private LinearLayout pmLateLinear, pmLeaveLinear, pmUncardLinear,
			pmEarlyLeaveLinear, pmAbsentLinear;
	private LinearLayout noonLateLinear, noonLeaveLinear, noonUncardLinear,
			noonEarlyLeaveLinear, noonAbsentLinear;

	private TextView titleText, classText, timeText, askLeaveInfoText,
			writeAskLeaveText;
	/**
	 * Set from the cmd 100124 reply and passed to the leave info screen; it stays null until that
	 * reply arrives.
	 */
	private Ask4LeaveList askLeaveList;
	private ImageView noticeImage;

	private Role role;
	private Intent intent;
	private DatePickerDialog datePickerDialog = null;
	private SelectClassDialog selectClassDialog = null;

	/**
	 * Replaced in place by each class-list reply and read by index through classPosition.
	 */
	private List<ClassItem> classItems = new ArrayList<ClassItem>();
	/**
	 * Index of the confirmed class in classItems. It is used only when it is below the list size.
	 */
	private int classPosition = 0;
	/**
	 * Highlighted row while the class dialog is open; it becomes classPosition only when the
	 * dialog is confirmed.
	 */
	private int pendingClassPosition = 0;

	/**
	 * Static, so it outlives this instance, but setupViews resets it to the current day on every
	 * onCreate.
	 */
	private static long time = 0;
	/**
	 * Static id of the selected class. 0 means none is selected, and openAttendanceDetail refuses
	 * to open in that case.
	 */
	private static long classId = 0;
	private String className;

	// 上午、下午、晚上的到校/离校统计
	GoSchoolBean amGoBean = null;
	/**
	 * The six beans are null until a cmd 100121 reply parses. They are handed unchanged to the
	 * detail screen.
	 */
	GoSchoolBean pmGoBean = null;
	GoSchoolBean nightGoBean = null;
	LeaveSchoolBean amLeaveBean = null;
	LeaveSchoolBean pmLeaveBean = null;
	LeaveSchoolBean nightLeaveBean = null;
	// 角色类型
	private int subRoleType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_attendance_info);
		// initViews must run first because setupViews sets text and listeners on the views it
		// looks up.
		initViews();
		setupViews();

	}

	@Override
	public void onResume() {
		super.onResume();
		
		// With no classes loaded, the class list is requested first, and its callback loads
		// attendance. Otherwise attendance for the stored position is reloaded, using today when
		// no day has been set.
		// This is shown before the requests are sent and closed again if none was sent.
		DialogUtil.showProgressDialog(this, "正在加载...");
		boolean requested = false;
		// The second test inside the or is always true once the first is false, so an empty list
		// takes this branch.
		if (classItems == null || (classItems != null && classItems.size() <= 0)) {
			ClassListRequester.getInstance().requestTeacherClassList(this, this);
			requested = true;
		}else if(classPosition < classItems.size()){
				if(time<=0){
					time = DateUtil.getCurrentTime();
				}
				loadAttendance(classItems.get(classPosition).getId(), time);
				// loadAttendance sends nothing except under com.kuaike.app or teltaren.xxt.gz, and
				// teltaren.xxt.gz sets the flag below, so only com.kuaike.app counts as sent here.
				requested = pkName.equals("com.kuaike.app");
		}
		//加载请假学生列表
		if (pkName.equals("teltaren.xxt.gz")) {
			loadLeaveList();
			requested = true;
		}
		// When a request was sent, onGetResult closes the dialog on its reply.
		if (!requested) {
			DialogUtil.closeProgressDialog();
		}
	}

	/**
	 * Must run after setContentView. Every later method assumes these fields are non-null.
	 */
	private void initViews() {
		titleText = (TextView) findViewById(R.id.title);
		amLayout = (LinearLayout) findViewById(R.id.am_layout);
		pmLayout = (LinearLayout) findViewById(R.id.pm_layout);
		nightLayout = (LinearLayout) findViewById(R.id.night_layout);

		classText = (TextView) findViewById(R.id.txt_class);
		timeText = (TextView) findViewById(R.id.txt_time);
		askLeaveInfoText = (TextView) findViewById(R.id.teacher_ask_leave_info_txt);
		writeAskLeaveText = (TextView) findViewById(R.id.write_ask_leave_txt);
		noticeImage = (ImageView) findViewById(R.id.image_notice);

		amLateNum = (TextView) findViewById(R.id.txt_am_chidao_num);
		amLeaveNum = (TextView) findViewById(R.id.txt_am_qingjia_num);
		amUncardNum = (TextView) findViewById(R.id.txt_am_uncard_num);
		amEarlyLeaveNum = (TextView) findViewById(R.id.txt_am_zaotui_num);
		amAbsentNum = (TextView) findViewById(R.id.txt_am_kuangke_num);

		pmLateNum = (TextView) findViewById(R.id.txt_pm_chidao_num);
		pmLeaveNum = (TextView) findViewById(R.id.txt_pm_qingjia_num);
		pmUncardNum = (TextView) findViewById(R.id.txt_pm_uncard_num);
		pmEarlyLeaveNum = (TextView) findViewById(R.id.txt_pm_zaotui_num);
		pmAbsentNum = (TextView) findViewById(R.id.txt_pm_kuangke_num);

		noonLateNum = (TextView) findViewById(R.id.txt_noon_chidao_num);
		noonLeaveNum = (TextView) findViewById(R.id.txt_noon_qingjia_num);
		noonUncardNum = (TextView) findViewById(R.id.txt_noon_uncard_num);
		noonEarlyLeaveNum = (TextView) findViewById(R.id.txt_noon_zaotui_num);
		noonAbsentNum = (TextView) findViewById(R.id.txt_noon_kuangke_num);

		// 上午-迟到、请假、未打卡、早退、旷课layout
		amLateLinear = (LinearLayout) findViewById(R.id.txt_am_chidao_linear);
		amLeaveLinear = (LinearLayout) findViewById(R.id.txt_am_qingjia_linear);
		amUncardLinear = (LinearLayout) findViewById(R.id.txt_am_uncard_linear);
		amEarlyLeaveLinear = (LinearLayout) findViewById(R.id.txt_am_zaotui_linear);
		amAbsentLinear = (LinearLayout) findViewById(R.id.txt_am_kuangke_linear);

		// 下午-迟到、请假、未打卡、早退、旷课layout
		pmLateLinear = (LinearLayout) findViewById(R.id.txt_pm_chidao_linear);
		pmLeaveLinear = (LinearLayout) findViewById(R.id.txt_pm_qingjia_linear);
		pmUncardLinear = (LinearLayout) findViewById(R.id.txt_pm_uncard_linear);
		pmEarlyLeaveLinear = (LinearLayout) findViewById(R.id.txt_pm_zaotui_linear);
		pmAbsentLinear = (LinearLayout) findViewById(R.id.txt_pm_kuangke_linear);

		// 中午-迟到、请假、未打卡、早退、旷课layout
		noonLateLinear = (LinearLayout) findViewById(R.id.txt_noon_chidao_linear);
		noonLeaveLinear = (LinearLayout) findViewById(R.id.txt_noon_qingjia_linear);
		noonUncardLinear = (LinearLayout) findViewById(R.id.txt_noon_uncard_linear);
		noonEarlyLeaveLinear = (LinearLayout) findViewById(R.id.txt_noon_zaotui_linear);
		noonAbsentLinear = (LinearLayout) findViewById(R.id.txt_noon_kuangke_linear);

	}

	private void setupViews() {
		//根据包名修改UI
		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			titleText.setText("考勤");
			askLeaveInfoText.setText("全部");
			writeAskLeaveText.setVisibility(android.view.View.GONE);
		} else if (pkName.equals("teltaren.xxt.gz")) {
			askLeaveInfoText.setText("");
			askLeaveInfoText.setBackgroundResource(R.drawable.ask_leave_management_icon);
			writeAskLeaveText.setVisibility(android.view.View.VISIBLE);
		} else if(pkName.equals("com.kuaike.app")){
			titleText.setText("考勤");
			askLeaveInfoText.setVisibility(View.GONE);
			writeAskLeaveText.setVisibility(View.GONE);
		}

		classText.setOnClickListener(this);
		timeText.setOnClickListener(this);
		// 显示请假学生
		role = BaseApplication.getRole();
		// With no role, subRoleType stays 0, which fails the type-5 test below.
		if(role!=null){
			subRoleType = role.getSubRoleType();
		}
		// Leave management is only offered to subRoleType 5 under teltaren.xxt.gz. Writing leave on a
		// student's behalf also needs a non-empty school id list. Everyone else gets both controls
		// hidden.
		if (5 == subRoleType && askLeaveInfoText != null
				&& pkName.equals("teltaren.xxt.gz")) {
			String schloolIds = BaseApplication.getSchoolIds();
			if (schloolIds != null  && !schloolIds.equals("")) {
				writeAskLeaveText.setVisibility(android.view.View.VISIBLE);
			} else {
				writeAskLeaveText.setVisibility(View.GONE);
			}
		} else {
			askLeaveInfoText.setVisibility(View.GONE);
			writeAskLeaveText.setVisibility(View.GONE);
		}

		// 初始化Time
		time = DateUtil.getCurrentTime();
		// The date label and time always start at today when the screen is created.
		timeText.setText("" + DateUtil.getStandardFormatTime(time));
		// 初始化DataPicker
		datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setOperationListener(this);
		// 初始化selectClassDialog
		selectClassDialog = new SelectClassDialog(this, this);
		selectClassDialog.setOperationListener(this);

		// Runs after subRoleType is set because the teltaren.xxt.gz branch reads it.
		bindClickListeners();
	}

	private void bindClickListeners() {
		if (pkName.equals("teltaren.xxt.gz")) {
			amLayout.setOnClickListener(this);
			pmLayout.setOnClickListener(this);
			nightLayout.setOnClickListener(this);
			writeAskLeaveText.setOnClickListener(this);
			// Only subRoleType 5 can open the leave info screen, matching the visibility rule in
			// setupViews.
			if (5 == subRoleType && askLeaveInfoText != null) {
				askLeaveInfoText.setOnClickListener(this);
			}
		} else if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			askLeaveInfoText.setOnClickListener(this);
			// 上午点击
			amLateLinear.setOnClickListener(this);
			amLeaveLinear.setOnClickListener(this);
			amUncardLinear.setOnClickListener(this);
			amEarlyLeaveLinear.setOnClickListener(this);
			amAbsentLinear.setOnClickListener(this);
			// 下午点击
			pmLateLinear.setOnClickListener(this);
			pmLeaveLinear.setOnClickListener(this);
			pmUncardLinear.setOnClickListener(this);
			pmEarlyLeaveLinear.setOnClickListener(this);
			pmAbsentLinear.setOnClickListener(this);
			// 中午点击
			noonLateLinear.setOnClickListener(this);
			noonLeaveLinear.setOnClickListener(this);
			noonUncardLinear.setOnClickListener(this);
			noonEarlyLeaveLinear.setOnClickListener(this);
			noonAbsentLinear.setOnClickListener(this);
		}else if(pkName.equals("com.kuaike.app")){
			// Under com.kuaike.app only the three period areas are clickable, each opening the
			// detail screen.
			amLayout.setOnClickListener(this);
			pmLayout.setOnClickListener(this);
			nightLayout.setOnClickListener(this);
		}
	}
	
	/**
	 * 获取请假学生请假列表
	 */
	private void loadLeaveList(){
		// The reply arrives in onGetResult as cmd 100124.
		if (pkName.equals("teltaren.xxt.gz")) {
			AskLeaveApi.getInstance().getLeaveList(this, this,  1, 0L, 0L, 0L, 10);
		}
	}

	/**
	 * 加载班级在指定日期的考勤统计
	 * @param classId 班级id
	 * @param time 日期
	 */
	private void loadAttendance(long classId, long time) {
		// Both packages send the same request, and its reply arrives as cmd 100121. Any other
		// package sends nothing, so callers must not expect a reply.
		if (pkName.equals("teltaren.xxt.gz")) {
			AskLeaveApi.getInstance().requestAttendanceStatistics(this, this, classId, time);
		}else if(pkName.equals("com.kuaike.app")){
			AskLeaveApi.getInstance().requestAttendanceStatistics(this, this, classId, time);
		}
		
	}

	@Override
	public void onGetResult(String action, String messages, JSONObject response,
			int status) {
		// Status 1 is a network failure. It is dropped silently here, and cmd -1 or a missing
		// response is ignored too.
		DialogUtil.closeProgressDialog();
		if (status == 1) {
			return;
		}
		try {
			// A reply without a cmd key makes getInt throw. The outer catch handles it, and
			// finally closes the dialog.
			if (response == null || (response != null && response.getInt("cmd") == -1)) {
				return;
			}
			if (status == 0) {
				int cmd = response.getInt("cmd");
				switch (cmd) {
				case 100121:
					try {
						// getJSONObject throws on any missing period key before any bean is
						// assigned, so the catch leaves the beans and counts as they were.
						JSONObject jsonData = new JSONObject(
								response.toString());
						JSONObject jsonNightGoData = jsonData
								.getJSONObject("nightgo");
						JSONObject jsonAmGoData = jsonData
								.getJSONObject("amgo");
						JSONObject jsonPmGoData = jsonData
								.getJSONObject("pmgo");
						JSONObject jsonNightBackData = jsonData
								.getJSONObject("nightback");
						JSONObject jsonAmBackData = jsonData
								.getJSONObject("amback");
						JSONObject jsonPmBackData = jsonData
								.getJSONObject("pmback");

						amGoBean = FastJsonUtil
								.parseObject(jsonAmGoData.toString(),
										GoSchoolBean.class);
						pmGoBean = FastJsonUtil
								.parseObject(jsonPmGoData.toString(),
										GoSchoolBean.class);
						nightGoBean = FastJsonUtil
								.parseObject(jsonNightGoData.toString(),
										GoSchoolBean.class);
						amLeaveBean = FastJsonUtil
								.parseObject(jsonAmBackData.toString(),
										LeaveSchoolBean.class);
						pmLeaveBean = FastJsonUtil
								.parseObject(jsonPmBackData.toString(),
										LeaveSchoolBean.class);
						nightLeaveBean = FastJsonUtil
								.parseObject(jsonNightBackData.toString(),
										LeaveSchoolBean.class);

						showAmStats(amGoBean, amLeaveBean);
						showPmStats(pmGoBean, pmLeaveBean);
						// The night beans fill the noon row of text views.
						showNoonStats(nightGoBean, nightLeaveBean);
					} catch (JSONException e) {
						break;
					}
					break;
				case 20005:
					// Cleared in place so the adapter data given to the class dialog stays the
					// same list object.
					if (classItems != null) {
						classItems.clear();
					} else {
						classItems = new ArrayList<ClassItem>();
					}
					// 显示当前教师对应的班级
					Collection<ClassItem> tempClassList = FastJsonUtil
							.parseObject(response.toString(),
									ClassList.class).getItems();

					if (tempClassList != null && tempClassList.size() > 0) {
						for (ClassItem item : tempClassList) {
							classItems.add(item);
						}

					}
					// 如果存储的position小于集合长度
					if (classItems.size() > classPosition) {
						// 更具position选择出具体班级
						selectClass(classItems.get(classPosition));
						loadAttendance(classItems.get(classPosition).getId(),
								time);
					}
					break;
				case 50001:
					// Unlike 20005, no new list is created when classItems is null.
					if (classItems != null) {
						classItems.clear();
					}
					// 显示当前教师对应的班级
					Collection<ClassItem> tempClList = FastJsonUtil
							.parseObject(response.toString(),
									ClassList.class).getItems();

					if (tempClList != null && tempClList.size() > 0) {
						for (ClassItem item : tempClList) {
							classItems.add(item);
						}

					}
					selectClass(classItems.get(classPosition));
					// Passes the static classId that selectClass has just set, so the request is
					// for the class at classPosition.
					loadAttendance(classId, time);
					break;
				case 100124:
					askLeaveList = new Gson().fromJson(response.toString(),
							Ask4LeaveList.class);
					JSONObject tempAskLeaveObject = new JSONObject(
							response.toString());
					int unReadCount = 0;
					// The constructor never returns null. The unread key is checked on response
					// and read from its copy.
					if (tempAskLeaveObject != null
							&& !response.isNull("unReadCount")) {
						unReadCount = tempAskLeaveObject.getInt("unReadCount");
					}
					// The badge uses INVISIBLE rather than GONE, so it keeps its space in the
					// layout.
					if (unReadCount > 0 && 5 == subRoleType) {
						noticeImage.setVisibility(View.VISIBLE);
					} else {
						noticeImage.setVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The dialog is also closed at the start of this method, so it closes even on the
			// early returns.
			DialogUtil.closeProgressDialog();
		}
	}

	private void showAmStats(GoSchoolBean goBean, LeaveSchoolBean leaveBean) {
		// If either bean is null, the previous counts stay on screen. The go bean supplies late,
		// leave and not-signed, and the leave bean supplies early leave and absent.
		if (goBean != null && leaveBean != null) {
			// goBean
			setCountText(amLateNum, goBean.getLate());
			setCountText(amLeaveNum, goBean.getLeave());
			setCountText(amUncardNum, goBean.getNotsign());
			// leaveBean
			setCountText(amEarlyLeaveNum, leaveBean.getLeave());
			setCountText(amAbsentNum, leaveBean.getAway());
		}

	}

	private void showPmStats(GoSchoolBean goBean, LeaveSchoolBean leaveBean) {
		// Same rules as showAmStats, for the afternoon row.
		if (goBean != null && leaveBean != null) {
			// goBean
			setCountText(pmLateNum, goBean.getLate());
			setCountText(pmLeaveNum, goBean.getLeave());
			setCountText(pmUncardNum, goBean.getNotsign());
			// leaveBean
			setCountText(pmEarlyLeaveNum, leaveBean.getLeave());
			setCountText(pmAbsentNum, leaveBean.getAway());
		}

	}

	private void showNoonStats(GoSchoolBean goBean, LeaveSchoolBean leaveBean) {
		// Same rules as showAmStats, for the noon row of views.
		if (goBean != null && leaveBean != null) {
			// goBean
			setCountText(noonLateNum, goBean.getLate());
			setCountText(noonLeaveNum, goBean.getLeave());
			setCountText(noonUncardNum, goBean.getNotsign());
			// leaveBean
			setCountText(noonEarlyLeaveNum, leaveBean.getLeave());
			setCountText(noonAbsentNum, leaveBean.getAway());
		}

	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.txt_class) {
			if (classItems != null && classItems.size() > 0) {
				// Resetting pending to the confirmed position means that cancelling the dialog
				// discards rows the user moved to.
				pendingClassPosition = classPosition;
				selectClassDialog.setListView(classItems, classPosition);
				selectClassDialog.show();
			}
		} else if (view.getId() == R.id.txt_time) {
			datePickerDialog.show();
		
		} else if (view.getId() == R.id.teacher_ask_leave_info_txt) {
			// 跳转请假信息界面
			if (pkName.equals("teltaren.xxt.gz")) {
				openAskLeaveInfo();
			}
		} else if (view.getId() == R.id.am_layout) {			
			// Period codes 1, 2 and 3 are shown by the detail screen as 上午, 下午 and 晚上.
			openAttendanceDetail(1, amGoBean, amLeaveBean);
		} else if (view.getId() == R.id.pm_layout) {
			openAttendanceDetail(2, pmGoBean, pmLeaveBean);
		} else if (view.getId() == R.id.night_layout) {
			openAttendanceDetail(3, nightGoBean, nightLeaveBean);
		} else if (view.getId() == R.id.write_ask_leave_txt) {

			// 老师代请假
			intent = new Intent(mContext, TeacherHelpAskLeaveActivity.class);
			startActivity(intent);
		}
	}

	private void openAskLeaveInfo() {
		intent = new Intent(mContext, TeacherAskLeaveInfoActivity.class);
		// askLeaveList may still be null if the 100124 reply has not arrived.
		intent.putExtra("ask4LeaveList", askLeaveList);
		startActivity(intent);
	}

	/**
	 * 跳转考勤详情
	 */
	private void openAttendanceDetail(int amPmType, GoSchoolBean intentGoBean,
			LeaveSchoolBean intentLeaveBean) {
		intent = new Intent(mContext, TeacherAttendanceDetailActivity.class);
		intent.putExtra("goBean", intentGoBean);
		intent.putExtra("leaveBean", intentLeaveBean);
		intent.putExtra("type", amPmType);
		intent.putExtra("classId", classId);
		intent.putExtra("time", time);
		intent.putExtra("className", className);
		// The extras are built either way, but the screen opens only when a class has been
		// selected.
		if(classId>0){
			startActivity(intent);
		}else{
			ToastUtil.showToast(this, "请选择你想查看的班级！");
		}

	}

	private void setCountText(TextView textNum, int num) {
		// Example: 3 gives red "3人", and 0 or a negative count gives black text.
		if (num > 0) {
			textNum.setTextColor(getResources().getColor(R.color.red));
		} else {
			textNum.setTextColor(getResources()
					.getColor(R.color.black));
		}
		textNum.setText(num + "人");
	}

	/**
	 * This writes the static classId used by the date picker and the detail screen. classPosition
	 * is set separately when the class dialog is confirmed.
	 */
	private void selectClass(ClassItem classItem) {
		// 更新当前选中班级id
		classId = classItem.getId();
		// Kept for the className extra sent to the detail screen.
		className = classItem.getName();
		classText.setText(classItem.getName());
	}

	@Override
	public void updateClassPos(int position) {
		// Only records the row. Nothing is selected or loaded until onSelectClassRightClick.
		this.pendingClassPosition = position;
	}

	@Override
	public void onDatePickerLeftClick() {
		// Cancel keeps the previous time and does not reload.
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// Stored before the reload. The request uses the static classId, which is still 0 if no
		// class has been selected.
		time = datePickerDialog.getDatePickTime();
		timeText.setText(""
				+ DateUtil.getStandardFormatTime(datePickerDialog
						.getDatePickTime()));
		loadAttendance(classId, time);
	}

	@Override
	public void onSelectClassLeftClick() {
		selectClassDialog.dismiss();
	}

	@Override
	public void onSelectClassRightClick() {
		selectClassDialog.dismiss();
		if (classItems != null) {
			// Commits the dialog's row, then selects that class and reloads its counts for the
			// current time.
			classPosition = pendingClassPosition;
			classText.setText(classItems.get(classPosition).getName());
			selectClass(classItems.get(classPosition));
			loadAttendance(classItems.get(classPosition).getId(), time);
		}

	}
}
