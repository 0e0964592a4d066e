/*
 * Shows one class's teacher attendance summary for a chosen date, split into morning, afternoon
 * and night, each with arrival and departure counts. Every resume shows a progress dialog and
 * requests the class list. That answer fills classItems, selects the class at classPosition and
 * requests statistics for that class and selectedTime. The statistics answer is sorted into six
 * beans by section and direction, and their counts are written to the labels. The date picker and
 * the class dialog send new selections into the same statistics request, and the six section rows
 * and the exception label open detail screens with the current class id and date.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.Ask4LeaveList;
import cn.teltaren.xxt.bean.JXTeacherAttendanceBean;
import cn.teltaren.xxt.bean.JXTeacherttendanceList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.view.LoadingLayout;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.SelectClassDialog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 教师考勤查看页面
 * */
public class ZJMTeacherAttendanceActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener,
		SelectClassDialog.OnSelectClassOperationListener, SelectClassDialog.UpdateClassPositionListener {
	/**
	 * Static, so the value is shared by every instance of this activity and outlives it. initData
	 * resets it to the current time on each onCreate and the date picker's confirm replaces it, so
	 * a picked date survives a resume but not a recreate.
	 */
	private static long selectedTime = 0l;//默认当前日期，可选其他日期查看
	/**
	 * Also static and set only in selectClass. onCreate does not reset it, so until the class list
	 * answer selects a class it holds the value last stored in the process, starting at 0, which
	 * openAttendanceDetail treats as no class chosen.
	 */
	private static long selectedClassId = 0l;//选择的班级id
	/** 显示日期、班级的标题栏 **/
	private TextView titleView;
	private RelativeLayout dateSelectLayout;
	private ImageView dateSelectIcon;
	
	// 考勤信息是否为空时显示内容
	private LoadingLayout loadingLayout;
	/** 早上，下午，晚上的到校和离校布局 **/
	private LinearLayout amGoSchoolLayout, amLeaveSchoolLayout;
	private LinearLayout pmGoSchoolLayout, pmLeaveSchoolLayout;
	private LinearLayout nightGoSchoolLayout, nightLeaveSchoolLayout;
	// 到校布局正常，迟到，未刷卡
	private LinearLayout amGoNormalLayout, amGoLateLayout, amGoUncardLayout, pmGoNormalLayout,
			pmGoLateLayout, pmGoUncardLayout, nightGoNormalLayout, nightGoLateLayout,
			nightGoUncardLayout;
	// 离校布局正常，早退，未刷卡
	private LinearLayout amLeaveNormalLayout, amLeaveEarlierLayout, amLeaveUncardLayout,
			pmLeaveNormalLayout, pmLeaveEarlierLayout, pmLeaveUncardLayout, nightLeaveNormalLayout,
			nightLeaveEarlierLayout, nightLeaveUncardLayout;
	/**
	 * Each label is written by setCountText as the count followed by 人. The middle slot holds the
	 * late count for arrivals and the early-leave count for departures.
	 */
	private TextView amGoNormalCount,amGoLateCount, amGoUncardCount, amLeaveNormalCount, amLeaveEarlierCount, amLeaveUncardCount,
			pmGoNormalCount,pmGoLateCount, pmGoUncardCount, pmLeaveNormalCount, pmLeaveEarlierCount, pmLeaveUncardCount,
			nightGoNormalCount,nightGoLateCount, nightGoUncardCount, nightLeaveNormalCount,nightLeaveEarlierCount,
			nightLeaveUncardCount;

	// 导航操作布局
	TextView exceptionView;// 查看异常考勤人
	/**
	 * Rebuilt on every openAttendanceDetail call and only read there.
	 */
	private Intent detailIntent;
	private String selectedClassName;
	
	private DatePickerDialog datePickerDialog;
	private SelectClassDialog selectClassDialog;
	private Ask4LeaveList leaveList;

	/**
	 * Filled from the last class list answer and cleared and refilled in place on each one, so
	 * classPosition and pendingClassPosition always index the latest list.
	 */
	private List<ClassItem> classItems = new ArrayList<ClassItem>();
	/**
	 * Index of the confirmed class in classItems. It is kept across resumes, so the same position
	 * is selected again when the list reloads.
	 */
	private int classPosition = 0;
	/**
	 * Position chosen in the class dialog but not yet confirmed. updateClassPos writes it and
	 * onSelectClassRightClick copies it into classPosition.
	 */
	private int pendingClassPosition = 0;
	private int subRoleType = 0;
	private Role role;
	/**
	 * One bean per section and direction, replaced with fresh instances on each non-empty
	 * statistics answer.
	 */
	private JXTeacherAttendanceBean  amGoSchoolBean, pmGoSchoolBean,  nightGoSchoolBean, amLeaveSchoolBean,  pmLeaveSchoolBean, nightLeaveSchoolBean;
	
	/** 入口 **/
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjm_teacher_attendance_activity);
		// initViews must run first, because initData attaches listeners to titleView and
		// dateSelectLayout, which stay null until initViews looks them up.
		initViews();
		initData();
	};

	/** 生命周期重写了，用于初始化页面 **/
	@Override
	public void onResume() {
		super.onResume();
		DialogUtil.showProgressDialog(this, "正在加载...");
		// Reloading the class list on every resume starts the whole chain: its answer selects a
		// class and then requests statistics, so returning from a detail screen refreshes the
		// counts.
		ClassListRequester.getInstance().requestClassList(this, this);
	};

	/** 初始化页面的所有控件 **/
	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_attendance_title);
		dateSelectLayout = (RelativeLayout) findViewById(R.id.rl_date_select_btn);
		dateSelectIcon = (ImageView) findViewById(R.id.iv_date_select_btn);

		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		amGoSchoolLayout = (LinearLayout) findViewById(R.id.ll_am_go_school);
		amGoNormalLayout = (LinearLayout) findViewById(R.id.ll_am_go_school_normal);
		amGoNormalCount = (TextView) findViewById(R.id.tv_am_go_school_normal_num);
		amGoLateLayout = (LinearLayout) findViewById(R.id.ll_am_go_school_late);
		amGoLateCount = (TextView) findViewById(R.id.tv_am_go_school_late_num);
		amGoUncardLayout = (LinearLayout) findViewById(R.id.ll_am_go_school_uncard);
		amGoUncardCount = (TextView) findViewById(R.id.tv_am_go_school_uncard_num);
		amLeaveSchoolLayout = (LinearLayout) findViewById(R.id.ll_am_leave_school);
		amLeaveNormalLayout = (LinearLayout) findViewById(R.id.ll_am_leave_school_normal);
		amLeaveNormalCount = (TextView) findViewById(R.id.tv_am_leave_school_normal_num);
		amLeaveEarlierLayout = (LinearLayout) findViewById(R.id.ll_am_leave_school_earlier);
		amLeaveEarlierCount = (TextView) findViewById(R.id.tv_am_leave_school_earlier_num);
		amLeaveUncardLayout = (LinearLayout) findViewById(R.id.ll_am_leave_school_uncard);
		amLeaveUncardCount = (TextView) findViewById(R.id.tv_am_leave_school_uncard_num);
		pmGoSchoolLayout = (LinearLayout) findViewById(R.id.ll_pm_go_school);
		pmGoNormalLayout = (LinearLayout) findViewById(R.id.ll_pm_go_school_normal);
		pmGoNormalCount = (TextView) findViewById(R.id.tv_pm_go_school_normal_num);
		pmGoLateLayout = (LinearLayout) findViewById(R.id.ll_pm_go_school_late);
		pmGoLateCount = (TextView) findViewById(R.id.tv_pm_go_school_late_num);
		pmGoUncardLayout = (LinearLayout) findViewById(R.id.ll_pm_go_school_uncard);
		pmGoUncardCount = (TextView) findViewById(R.id.tv_pm_go_school_uncard_num);
		pmLeaveSchoolLayout = (LinearLayout) findViewById(R.id.ll_pm_leave_school);
		pmLeaveNormalLayout = (LinearLayout) findViewById(R.id.ll_pm_leave_school_normal);
		pmLeaveNormalCount = (TextView) findViewById(R.id.tv_pm_leave_school_normal_num);
		pmLeaveEarlierLayout = (LinearLayout) findViewById(R.id.ll_pm_leave_school_earlier);
		pmLeaveEarlierCount = (TextView) findViewById(R.id.tv_pm_leave_school_earlier_num);
		pmLeaveUncardLayout = (LinearLayout) findViewById(R.id.ll_pm_leave_school_uncard);
		pmLeaveUncardCount = (TextView) findViewById(R.id.tv_pm_leave_school_uncard_num);
		nightGoSchoolLayout = (LinearLayout) findViewById(R.id.ll_night_go_school);
		nightGoNormalLayout = (LinearLayout) findViewById(R.id.ll_night_go_school_normal);
		nightGoNormalCount = (TextView) findViewById(R.id.tv_night_go_school_normal_num);
		nightGoLateLayout = (LinearLayout) findViewById(R.id.ll_night_go_school_late);
		nightGoLateCount = (TextView) findViewById(R.id.tv_night_go_school_late_num);
		nightGoUncardLayout = (LinearLayout) findViewById(R.id.ll_night_go_school_uncard);
		nightGoUncardCount = (TextView) findViewById(R.id.tv_night_go_school_uncard_num);
		nightLeaveSchoolLayout = (LinearLayout) findViewById(R.id.ll_night_leave_school);
		nightLeaveNormalLayout = (LinearLayout) findViewById(R.id.ll_night_leave_school_normal);
		nightLeaveNormalCount = (TextView) findViewById(R.id.tv_night_leave_school_normal_num);
		nightLeaveEarlierLayout = (LinearLayout) findViewById(R.id.ll_night_leave_school_earlier);
		nightLeaveEarlierCount = (TextView) findViewById(R.id.tv_night_leave_school_earlier_num);
		nightLeaveUncardLayout = (LinearLayout) findViewById(R.id.ll_night_leave_school_uncard);
		nightLeaveUncardCount = (TextView) findViewById(R.id.tv_night_leave_school_uncard_num);
		
		exceptionView = (TextView) findViewById(R.id.tv_attendance_exception);
		// Only the six section rows and the exception label get listeners here. The title and the
		// date button are wired in initData.
		setClickListeners();

	}

	/**
	 * 初始化对话框和各种数据和系统时间
	 * 
	 * */
	private void initData() {
		titleView.setOnClickListener(this);
		dateSelectLayout.setOnClickListener(this);
		// subRoleType stays 0 when no role is available.
		role = BaseApplication.getRole();
		if (role != null) {
			subRoleType = role.getSubRoleType();
		}
		selectedTime = DateUtil.getCurrentTime();
		datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setOperationListener(this);
		// Position changes come back through updateClassPos, and confirm or cancel come back
		// through the onSelectClass callbacks.
		selectClassDialog = new SelectClassDialog(this, this);
		selectClassDialog.setOperationListener(this);
		
	}

	private void setClickListeners() {
		amGoSchoolLayout.setOnClickListener(this);
		amLeaveSchoolLayout.setOnClickListener(this);
		pmGoSchoolLayout.setOnClickListener(this);
		pmLeaveSchoolLayout.setOnClickListener(this);
		nightGoSchoolLayout.setOnClickListener(this);
		nightLeaveSchoolLayout.setOnClickListener(this);
		exceptionView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_attendance_title) {
			// The class dialog opens only after the class list has loaded with at least one class.
			if (classItems != null && classItems.size() > 0) {
				// Resetting the pending choice to the confirmed one means that confirming without
				// moving keeps the current class, and a choice cancelled earlier is not carried
				// over.
				pendingClassPosition = classPosition;
				selectClassDialog.setListView(classItems, classPosition);
				selectClassDialog.show();
			}
		} else if (v.getId() == R.id.rl_date_select_btn) {
			datePickerDialog.show();
			// 早上去校跳转考勤详情
		} else if (v.getId() == R.id.ll_am_go_school) {
			// Arguments are (goOrLeave, section). 0 means arrival and 1 departure, and sections 1
			// to 3 are morning, afternoon and night, the same mapping onGetResult uses to sort the
			// statistics.
			openAttendanceDetail(0, 1);
			// 早上离校进入详情考勤页面
		} else if (v.getId() == R.id.ll_am_leave_school) {
			openAttendanceDetail(1, 1);
			// 下午到校跳转考勤详情
		} else if (v.getId() == R.id.ll_pm_go_school) {
			openAttendanceDetail(0, 2);
			// 下午离校进入详情考勤页面
		} else if (v.getId() == R.id.ll_pm_leave_school) {
			openAttendanceDetail(1, 2);
			// 晚上到校跳转考勤详情
		} else if (v.getId() == R.id.ll_night_go_school) {
			openAttendanceDetail(0, 3);
			// 晚上离校进入详情考勤页面
		} else if (v.getId() == R.id.ll_night_leave_school) {
			openAttendanceDetail(1, 3);
			// 查看异常考勤人
		} else if (v.getId() == R.id.tv_attendance_exception) {
			// Routed with the same class id and date that openAttendanceDetail sends, but without
			// its check for a selected class.
			Bundle bundle=new Bundle();
			bundle.putLong("classId", selectedClassId);
			bundle.putLong("time", selectedTime);
			RouteNavigator.startRoute(ZJMTeacherAttendanceActivity.this,
					RouteConstants.ATTENDANCE_EXCEPTION,
					bundle);
		}
	}
	/**
	 * The class list answer and the date and class confirm handlers all load counts through here.
	 * The answer is handled in the 1001216 branch of onGetResult.
	 */
	private void requestAttendance(long classId,long time){
		AskLeaveApi.getInstance().requestAttendanceStatistics(this, this, classId, time);
	}

	@Override
	public void onGetResult(String tag, String code, JSONObject response,
			int status) {
		// Closed first on every outcome, including status 1, which does nothing further.
		DialogUtil.closeProgressDialog();
		if (status == 1) {//网络获取失败
			
		} else {
			try {
				// A null response, a cmd of -1 or any status other than 0 ends handling here and
				// leaves the screen unchanged. getInt throws when cmd is absent, and the catch
				// below absorbs that.
				if (response==null||response.getInt("cmd")==-1||status != 0) {
					return;
				}
		        // The code string tells which request answered: 50001 is the class list and
		        // 1001216 the attendance statistics. Other codes are ignored, and a null code
		        // throws here and is caught below.
		        if(code.equals("50001")){
		        	if (classItems != null) {
						classItems.clear();
					}else {
						classItems = new ArrayList<ClassItem>();
					}
		        	ClassList teacherClassBoolean=FastJsonUtil.parseObject(response.toString(), ClassList.class);
		        	Collection<? extends ClassItem> c=teacherClassBoolean.getItems();
					if (c!=null&&c.size()>0) {
						Iterator<? extends ClassItem> it = c.iterator();
						while (it.hasNext()) {
							classItems.add(it.next());
						}
					} else {
						// With an empty class list nothing is added, so the check below selects no
						// class and no statistics are requested.
						loadingLayout.showEmpty();
					}
					// Guards against a list shorter than before. With classPosition 2 and a
					// reloaded list of 2 classes, no class is selected and no statistics are
					// requested, so the previous static class id stays in place.
					if (classItems.size() > classPosition) {
						selectClass(classItems.get(classPosition));
						requestAttendance(classItems.get(classPosition).getId(), selectedTime);
					}
					
				} else if (code.equals("1001216")) {
					// 考勤页面中所有的老师信息
					JXTeacherttendanceList attendanceList = FastJsonUtil.parseObject(
							response.toString(), JXTeacherttendanceList.class);
					if (attendanceList != null&&attendanceList.getItems() != null && attendanceList.getItems().size() > 0) {
						loadingLayout.showContent();
						// Fresh beans give the show methods a non-null bean even when a section or
						// direction is missing from the answer, so no counts from an earlier class
						// or date are reused.
						amGoSchoolBean = new JXTeacherAttendanceBean();
						pmGoSchoolBean = new JXTeacherAttendanceBean();
						nightGoSchoolBean = new JXTeacherAttendanceBean();
						amLeaveSchoolBean = new JXTeacherAttendanceBean();
						pmLeaveSchoolBean = new JXTeacherAttendanceBean();
						nightLeaveSchoolBean = new JXTeacherAttendanceBean();
						
						int size = attendanceList.getItems().size();
						for (int i = 0; i < size; i++) {
							int section = attendanceList.getItems().get(i)
									.getSection();
							int goOrLeave = attendanceList.getItems().get(i)
									.getGoOrLeave();
							// Items are sorted by section (1 morning, 2 afternoon, 3 night) and
							// goOrLeave (0 arrival, 1 departure). Other values are skipped, and a
							// later item with the same pair replaces an earlier one.
							if (section == 1) {
								if (goOrLeave == 0) {
									amGoSchoolBean = attendanceList.getItems().get(i);
								} else if (goOrLeave == 1) {
									amLeaveSchoolBean = attendanceList.getItems().get(i);
								}
							} else if (section == 2) {
								if (goOrLeave == 0) {
									pmGoSchoolBean = attendanceList.getItems().get(i);
								} else if (goOrLeave == 1) {
									pmLeaveSchoolBean = attendanceList.getItems().get(i);
								}
							} else if (section == 3) {
								if (goOrLeave == 0) {
									nightGoSchoolBean = attendanceList.getItems().get(i);
								} else if (goOrLeave == 1) {
									nightLeaveSchoolBean = attendanceList.getItems().get(i);
								}
							}
						}
						showMorningStats(amGoSchoolBean,amLeaveSchoolBean);
						showAfternoonStats(pmGoSchoolBean,pmLeaveSchoolBean);
						showNightStats(nightGoSchoolBean,nightLeaveSchoolBean);
					} else {
						// A null or empty list shows the empty state without touching the count
						// labels.
						loadingLayout.showEmpty();
					}
					return;
				}
			} catch (Exception e) {
				// Any parse or lookup failure is only printed, and the screen keeps what it showed
				// before.
				e.printStackTrace();
			} finally {
				// Closes the dialog on every path through the try, including the early returns.
				DialogUtil.closeProgressDialog();
			}

		}
	}
	/**
	 * 按人数多少决定是否红色显示（>0且需要时红色，其余黑色）
	 * **/
	private void setCountText(TextView v,int count,boolean isNeedRed){
		// Only positive counts flagged as needing attention turn red. A late count of 3 shows 3人
		// in red, while 0, or any count with isNeedRed false, shows in black.
		if(count>0&&isNeedRed){
			v.setTextColor(getResources().getColor(R.color.red));	
		}else{
			v.setTextColor(getResources().getColor(R.color.black));	
		}
		v.setText(String.valueOf(count)+"人");
	}
	/**
	 * Runs only when both beans are non-null; otherwise the morning labels keep their earlier
	 * text. A count of zero or less is written as 0, so -1 shows 0人 in black. Normal sign-ins are
	 * never red, while late, early-leave and not-signed counts turn red when positive.
	 */
	private void showMorningStats(JXTeacherAttendanceBean amGoSchool,JXTeacherAttendanceBean amLeaveSchool){
		if(amGoSchool!=null&&amLeaveSchool!=null){
			if(amGoSchool.getSignCount()>0){
				setCountText(amGoNormalCount,amGoSchool.getSignCount(), false);
			}else{
				setCountText(amGoNormalCount,0, false);
			}
			if(amGoSchool.getLateCount()>0){
				setCountText(amGoLateCount,amGoSchool.getLateCount(), true);
			}else{
				setCountText(amGoLateCount,0, false);
			}
			if(amGoSchool.getNotsignCount()>0){
				setCountText(amGoUncardCount,amGoSchool.getNotsignCount(), true);
			}else{
				setCountText(amGoUncardCount,0, false);
			}
			if(amLeaveSchool.getSignCount()>0){
				setCountText(amLeaveNormalCount,amLeaveSchool.getSignCount(), false);
			}else{
				setCountText(amLeaveNormalCount,0, false);
			}
			if(amLeaveSchool.getLeaveCount()>0){
				setCountText(amLeaveEarlierCount,amLeaveSchool.getLeaveCount(), true);
			}else{
				setCountText(amLeaveEarlierCount,0, false);
			}
			if(amLeaveSchool.getNotsignCount()>0){
				setCountText(amLeaveUncardCount,amLeaveSchool.getNotsignCount(), true);
			}else{
				setCountText(amLeaveUncardCount,0, false);
			}
		}
		
	}
	/**
	 * Same rules as showMorningStats, applied to the afternoon beans and labels.
	 */
	private void showAfternoonStats(JXTeacherAttendanceBean pmGoSchool,JXTeacherAttendanceBean pmLeaveSchool){
		if(pmGoSchool!=null&&pmLeaveSchool!=null){
			if(pmGoSchool.getSignCount()>0){
				setCountText(pmGoNormalCount,pmGoSchool.getSignCount(), false);
			}else{
				setCountText(pmGoNormalCount,0, false);
			}
			if(pmGoSchool.getLateCount()>0){
				setCountText(pmGoLateCount,pmGoSchool.getLateCount(), true);
			}else{
				setCountText(pmGoLateCount,0, false);
			}
			if(pmGoSchool.getNotsignCount()>0){
				setCountText(pmGoUncardCount,pmGoSchool.getNotsignCount(), true);
			}else{
				setCountText(pmGoUncardCount,0, false);
			}
			if(pmLeaveSchool.getSignCount()>0){
				setCountText(pmLeaveNormalCount,pmLeaveSchool.getSignCount(), false);
			}else{
				setCountText(pmLeaveNormalCount,0, false);
			}
			if(pmLeaveSchool.getLeaveCount()>0){
				setCountText(pmLeaveEarlierCount,pmLeaveSchool.getLeaveCount(), true);
			}else{
				setCountText(pmLeaveEarlierCount,0, false);
			}
			if(pmLeaveSchool.getNotsignCount()>0){
				setCountText(pmLeaveUncardCount,pmLeaveSchool.getNotsignCount(), true);
			}else{
				setCountText(pmLeaveUncardCount,0, false);
			}
		}
		
	}
	/**
	 * Same rules as showMorningStats, applied to the night beans and labels.
	 */
	private void showNightStats(JXTeacherAttendanceBean nightGoSchool,JXTeacherAttendanceBean nightLeaveSchool){
		if(nightGoSchool!=null&&nightLeaveSchool!=null){
			if(nightGoSchool.getSignCount()>0){
				setCountText(nightGoNormalCount,nightGoSchool.getSignCount(), false);
			}else{
				setCountText(nightGoNormalCount,0, false);
			}
			if(nightGoSchool.getLateCount()>0){
				setCountText(nightGoLateCount,nightGoSchool.getLateCount(), true);
			}else{
				setCountText(nightGoLateCount,0, false);
			}
			if(nightGoSchool.getNotsignCount()>0){
				setCountText(nightGoUncardCount,nightGoSchool.getNotsignCount(), true);
			}else{
				setCountText(nightGoUncardCount,0, false);
			}
			if(nightLeaveSchool.getSignCount()>0){
				setCountText(nightLeaveNormalCount,nightLeaveSchool.getSignCount(), false);
			}else{
				setCountText(nightLeaveNormalCount,0, false);
			}
			if(nightLeaveSchool.getLeaveCount()>0){
				setCountText(nightLeaveEarlierCount,nightLeaveSchool.getLeaveCount(), true);
			}else{
				setCountText(nightLeaveEarlierCount,0, false);
			}
			if(nightLeaveSchool.getNotsignCount()>0){
				setCountText(nightLeaveUncardCount,nightLeaveSchool.getNotsignCount(), true);
			}else{
				setCountText(nightLeaveUncardCount,0, false);
			}
		}
		
	}
	/** 跳转到考勤详情页面 **/
	private void openAttendanceDetail(int goOrLeave, int section) {

		// The intent is built before the class check, so it is created even when only the toast is
		// shown.
		detailIntent = new Intent(mContext, ZJMTeacherAttendanceDetailActivity.class);

		detailIntent.putExtra("goOrLeave", goOrLeave);

		detailIntent.putExtra("section", section);

		detailIntent.putExtra("classId", selectedClassId);

		detailIntent.putExtra("time", selectedTime);

		detailIntent.putExtra("className", selectedClassName);
		// A class id of 0 or less means no class has been selected yet, for example before the
		// class list answer arrives.
		if (selectedClassId > 0) {

			startActivity(detailIntent);

		} else {

			ToastUtil.showToast(this,"请选择你想查看的班级！");
		}

	}

	/** 显示当前选择的班级名称 **/
	private void selectClass(ClassItem item) {

		// Stored in the static field that the detail intent, the exception route and the date
		// picker's request all read.
		selectedClassId = item.getId();

		selectedClassName = item.getName();

		titleView.setText(item.getName());
	}

	@Override
	public void updateClassPos(int position) {
		// Only records the chosen position. Nothing loads until the dialog is confirmed.
		pendingClassPosition = position;
	}

	/**
	 * 不点击dailog确定按钮视为无效时点击
	 * **/
	@Override
	public void onDatePickerLeftClick() {
		// Cancelling keeps selectedTime unchanged and sends no request.
		datePickerDialog.dismiss();
		
	}

	/**
	 * 点击dailog确定按钮,选择时间跳入到当前选择时间查看考勤情况
	 * **/
	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// Read after dismiss. The new date is requested for the class id stored by the last
		// selectClass, and later detail and exception screens use it too.
		selectedTime = datePickerDialog.getDatePickTime();
		requestAttendance(selectedClassId, selectedTime);
		
	}

	/**
	 * 选择班级对话框依旧选择之前的班级，不触发数据加载
	 * **/
	@Override
	public void onSelectClassLeftClick() {
		// pendingClassPosition is left as it is, but onClick resets it from classPosition the next
		// time the dialog opens.
		selectClassDialog.dismiss();
	}

	/**
	 * 选择班级对话框确定选择后操作
	 * **/
	@Override
	public void onSelectClassRightClick() {
		selectClassDialog.dismiss();
		
		if (classItems != null) {
			// Relies on the pending position being a valid index into classItems, since the dialog
			// list was built from this same list when it was opened.
			classPosition = pendingClassPosition;
			titleView.setText(classItems.get(classPosition).getName());
			selectClass(classItems.get(classPosition));
			requestAttendance(classItems.get(classPosition).getId(), selectedTime);
		}
	}
}
