/*
 * Shows a parent's view of one class's attendance: a Caldroid calendar above a list of per-section
 * attendance rows. onCreate reads the class id and an optional "dt" extra, sets isGetCurDate to 1
 * (today) or 2 (the passed date), then builds the list and the calendar. Each month change
 * requests abnormal dates, and onGetResult disables those dates in the calendar. On the first load
 * only, onGetResult then requests the attendance list for today or the passed date and resets
 * isGetCurDate to 0. Tapping a date requests that day's list, whose records are grouped by section
 * into the rows the adapter shows.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.text.time.DateFormatUtil;
import app.navigation.IntentHelper;
import app.ui.dialog.ClickThrottle;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.adapter.JXParentAttendanceListAdapter;
import cn.teltaren.xxt.bean.JXParentAttendanceBean;
import cn.teltaren.xxt.bean.JXParentAttendanceList;
import cn.teltaren.xxt.bean.JXParentAttendanceStatusBean;
import cn.teltaren.xxt.http.attendance.AttendanceRequestApi;
import cn.teltaren.xxt.ui.fragment.CaldroidSampleCustomFragment;
import cn.teltaren.xxt.view.NoScrollListView;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class JXParentAttendanceActivity extends BaseActivity implements ResultCallback,View.OnClickListener{
	
	/**
	 * Raw records from the latest list response; cleared before each refill and regrouped into
	 * pList by parseAttendanceStatusDate.
	 */
	private List<JXParentAttendanceBean> list = new ArrayList<JXParentAttendanceBean>();
	/**
	 * The same instance is handed to the adapter, so it is cleared and refilled in place rather
	 * than replaced, which keeps the adapter showing current rows.
	 */
	private List<JXParentAttendanceStatusBean> pList = new ArrayList<JXParentAttendanceStatusBean>();
	private JXParentAttendanceListAdapter adapter;
	private CaldroidSampleCustomFragment caldroidFragment; // 日历fragment
	private NoScrollListView listView;
	private TextView emptyView;
	private int classId = 0; // 班级Id
	/**
	 * Stays 0 when the intent carries no "dt" extra; only a positive value switches the screen to
	 * mode 2.
	 */
	private long dt = 0;//如果是家长获取的dt_long，用来请求对应日期数据
	/**
	 * Set in onCreate, read by the month-change handler and by onGetResult, and reset to 0 once
	 * the first list request has been made.
	 */
	private int isGetCurDate = 0;//考勤日历，0:异常；1:默认当天；2:获取消息中修改的异常日期
	
	
	@Override
	protected int getLayout() {
		return R.layout.jx_parent_attendance_activity;
	}

	@Override
	protected void findWidgets() {}

	@Override
	protected void initComponent() {}
	
	/**
	 * 初始化准备定义项
	 * @param savedInstanceState
	 */
	private void initView(Bundle savedInstanceState){
		
		listView = (NoScrollListView)findView(R.id.jx_parent_attendance_list);
		emptyView = (TextView)findView(R.id.empty_data_textview);
		adapter = new JXParentAttendanceListAdapter(this, pList);
		listView.setAdapter(adapter);
		adapter.setList(pList);
		adapter.notifyDataSetChanged();
		
		initCalAndroidView(savedInstanceState);
		addListener();
		
	}
	
	/**
	 * 初始化日历控件
	 * @param savedInstanceState
	 */
	private void initCalAndroidView(Bundle savedInstanceState){
		int curMonth = 0;
		int curYear = 0;
		
		caldroidFragment = new CaldroidSampleCustomFragment();

		// A restored state is read from the key written in onSaveInstanceState, and the argument
		// setup below is skipped.
		if (savedInstanceState != null) {
			caldroidFragment.restoreStatesFromKey(savedInstanceState,
					"CALDROID_SAVED_STATE");
		} else {
			Bundle args = new Bundle();
			if(isGetCurDate != 2){
				Calendar cal = Calendar.getInstance();
				// Calendar.MONTH is zero-based while the arguments take 1 to 12, so March gives 2
				// + 1 = 3.
				curMonth = cal.get(Calendar.MONTH) + 1;
				curYear = cal.get(Calendar.YEAR);
				args.putInt(CaldroidFragment.MONTH, curMonth);
				args.putInt(CaldroidFragment.YEAR, curYear);
				args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
				args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
				args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, true);
				caldroidFragment.setArguments(args);
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDate(DateFormatUtil.toDate(DateFormatUtil.today()));
				caldroidFragment.refreshView();
			}else{
				// Opens on the month containing the passed date and preselects that date instead
				// of today.
				Date msgDate = DateFormatUtil.toDate(dt);
				Calendar cal = Calendar.getInstance();
				cal.setTime(msgDate);
				curMonth = cal.get(Calendar.MONTH) + 1;
				curYear = cal.get(Calendar.YEAR);
				args.putInt(CaldroidFragment.MONTH, curMonth);
				args.putInt(CaldroidFragment.YEAR, curYear);
				args.putBoolean(CaldroidFragment.ENABLE_SWIPE, true);
				args.putBoolean(CaldroidFragment.SIX_WEEKS_IN_CALENDAR, true);
				args.putBoolean(CaldroidFragment.ENABLE_CLICK_ON_DISABLED_DATES, true);
				caldroidFragment.setArguments(args);
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDate(DateFormatUtil.toDate(dt));
				caldroidFragment.refreshView();
			}
		}
		
		LinearLayout layout = (LinearLayout)findViewById(R.id.jx_parent_attendance_calendar);
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// The calendar container takes 58% of the screen height; for example, 1920 px gives
		// round(1113.6) = 1114 px.
		lp.height = (int) Math.round((double)screenHeight * 0.58);
		lp.width = Math.round(screenWidth);
		
		FragmentTransaction t = getSupportFragmentManager()
				.beginTransaction();
		// replace removes any fragment already in this container before adding the calendar.
		t.replace(R.id.jx_parent_attendance_calendar, caldroidFragment);
		t.commit();
	}
	
	/**
	 * 日历控件事件监听
	 */
	private void addListener(){
		
		// The right title-bar text opens leave management through onClick.
		tv_right1.setOnClickListener(this);
		
		final CaldroidListener android = new CaldroidListener() {

			@Override
			public void onSelectDate(Date date, View view) {
				// 快速点击，直接过滤
				if(ClickThrottle.isRapidClick()){
					return;
				}
				// The selection is reduced to the tapped day, and min/max limits are cleared so
				// navigation stays open.
				caldroidFragment.clearSelectedDates();
				caldroidFragment.setSelectedDates(date, date);
				caldroidFragment.setMinDate(null);
				caldroidFragment.setMaxDate(null);
				caldroidFragment.setShowNavigationArrows(true);
				caldroidFragment.setEnableSwipe(true);
				caldroidFragment.refreshView();
				// This local shadows the dt field, so a tap never changes the date passed in
				// through the intent.
				long dt = date.getTime();
				getJXStudentAttendance(dt);
			}

			// 滑动月份刷新数据
			@Override
			public void onChangeMonth(int month, int year) {
				// Runs 20 ms later, and only when getScrollState() is not 1.
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if(caldroidFragment.getScrollState() != 1){
							// Mode 1 asks for abnormal dates using today and mode 2 using the
							// passed date; otherwise the displayed month is sent through
							// toMillis(year, month).
							if(isGetCurDate == 1){
								isGetCurDate = 1;
								getTodayAbnormalAttendance();
							}else if(isGetCurDate == 2 && dt > 0){
								getMsgDateAbnormalAttendance(dt);
							}else{
								getStudentAttendanceAbnormal(DateFormatUtil.toMillis(caldroidFragment.getYear(), caldroidFragment.getMonth()));
							}
						}
						
					}
				}, 20);
			}

			@Override
			public void onLongClickDate(Date date, View view) {}

			@Override
			public void onCaldroidViewCreated() {}
		};
		caldroidFragment.setCaldroidListener(android);
	}

	/**
	 * 获取学生考勤接口
	 */
	private void getJXStudentAttendance(long currentDate) {
		ProgressDialogHelper.showProgress(JXParentAttendanceActivity.this, "正在查询列表，请稍候...");
		ProgressDialogHelper.setProgressCancelable(true);
		// This activity is passed as the ResultCallback, so the response is handled in
		// onGetResult.
		AttendanceRequestApi.getInstance().getJXStudentAttendance(this, JXParentAttendanceActivity.this, classId, currentDate);
	}
	
	/**
	 * 获取dt所在日期的考勤异常日期
	 * @param dt
	 */
	private void getMsgDateAbnormalAttendance(long dt) {
		// The timestamp is reduced to year, month and day, with the month made 1-based, before
		// toMillis builds the request date.
		Date msgDate = DateFormatUtil.toDate(dt);
		Calendar cal = Calendar.getInstance();
		cal.setTime(msgDate);
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		getStudentAttendanceAbnormal(DateFormatUtil.toMillis(year, month, day));
	}
	
	/**
	 * 获取当天的考勤异常日期
	 */
	private void getTodayAbnormalAttendance(){
		Calendar cal = Calendar.getInstance();
		int month = cal.get(Calendar.MONTH) + 1;
		int year = cal.get(Calendar.YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		getStudentAttendanceAbnormal(DateFormatUtil.toMillis(year, month, day));
	}

	/**
	 * 获取学生考勤异常日期
	 */
	private void getStudentAttendanceAbnormal(long currentDate) {
		ProgressDialogHelper.showProgress(JXParentAttendanceActivity.this, "正在查询列表，请稍候...");
		ProgressDialogHelper.setProgressCancelable(true);
		AttendanceRequestApi.getInstance().getStudentAttendanceAbnormal(this, JXParentAttendanceActivity.this, classId, currentDate);
	}
	
	@Override
	public void onGetResult(String className, String methodName, JSONObject jo, int status) {
		// The dialog is closed before any branch can return, and finally dismisses the progress
		// dialog as well.
		closeDialog();
		// Any non-zero status is reported as a network failure, and the list is replaced by the
		// empty view.
		if (status != 0) {
			ToastUtil.showToast(mContext, R.string.toast_no_network);
			showEmptyView(getString(R.string.toast_no_network));
			return;
		}
		try {
			if (jo != null) {
				int isResult = jo.getInt("cmd");
				// A cmd of -1 leaves the screen unchanged; finally still dismisses the progress
				// dialog.
				if (isResult == -1) {
					return;
				}
				// Each item's dt becomes a disabled calendar date; because
				// ENABLE_CLICK_ON_DISABLED_DATES is set in the arguments, those dates can still be
				// tapped.
				if (methodName.equals("1001217")) {
					JSONObject jsonObject = new JSONObject(jo.toString());
					JSONArray results = jsonObject.getJSONArray("items");
					ArrayList<Date> date = new ArrayList<Date>();
					if(results != null){
						for (int i = 0; i < results.length(); i++) {
							JSONObject json = results.getJSONObject(i);
							long dt = json.getLong("dt");
							date.add(DateFormatUtil.toDate(dt));
						}
						setDisableDate(date);
					}
					// Only on the first load, the list for the start day is fetched and the mode
					// is reset, so later month swipes take only the month branch.
					if(1 == isGetCurDate){
						Calendar cal = Calendar.getInstance();
						int month = cal.get(Calendar.MONTH) + 1;
						int year = cal.get(Calendar.YEAR);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						getJXStudentAttendance(DateFormatUtil.toMillis(year, month, day));
						isGetCurDate = 0;
					}else if(2 == isGetCurDate){
						Date msgDate = DateFormatUtil.toDate(dt);
						Calendar cal = Calendar.getInstance();
						cal.setTime(msgDate);
						int month = cal.get(Calendar.MONTH) + 1;
						int year = cal.get(Calendar.YEAR);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						getJXStudentAttendance(DateFormatUtil.toMillis(year, month, day));
						isGetCurDate = 0;
					}
				} else if (methodName.equals("1001218")) {
					// Both lists are emptied first; otherwise rows from earlier taps would
					// accumulate.
					cleanDate();
					JXParentAttendanceList aList = JsonParser.parse(jo.toString(), JXParentAttendanceList.class);
					if (null != aList && aList.getItems() != null && aList.getItems().size() > 0) {
						showSucccessView();
						list.addAll(aList.getItems());
						parseAttendanceStatusDate();
					} else {
						showEmptyView("暂无考勤信息");
					}
					// Runs on the empty result too, so rows from a previous day disappear.
					adapter.setList(pList);
					adapter.notifyDataSetChanged();
				}
			}
		} catch (JSONException e) {
			
		} finally {
			ProgressDialogHelper.dismissProgress();
		}
	}
	
	/**
	 * 清除list缓存数据
	 */
	private void cleanDate(){
		
		// Null lists are replaced with new ones so the later addAll and add calls have a target.
		if (list != null) {
			list.clear();
		} else {
			list = new ArrayList<JXParentAttendanceBean>();
		}
		
		if (pList != null) {
			pList.clear();
		} else {
			pList = new ArrayList<JXParentAttendanceStatusBean>();
		}
		
	}
	
	/**
	 * 虚拟数据
	 */
	private void fillDate(){
		
		int dts[] = {1445333696, 1445356800, 1445443200, 1445529600, 1445616000, 1445702400, 1445788800, 1445875200, 1445961600, 1446048000};
		for (int i = 0; i < dts.length; i++) {
			JXParentAttendanceBean bean = new JXParentAttendanceBean();
			if (i % 2 == 0) {
				bean.setDt(dts[i]);
				bean.setGoOrLeave(0);
				bean.setSection(0);
				bean.setType(1);
			} else {
				bean.setDt(dts[i-1]);
				bean.setGoOrLeave(1);
				bean.setSection(1);
				bean.setType(2);
			}
			list.add(bean);
		}
		
		parseAttendanceStatusDate();
	}
	
	/**
	 * refreshView is needed for the calendar to redraw with the new disabled dates.
	 */
	private void setDisableDate(ArrayList<Date> date){
		caldroidFragment.setDisableDates(date);
		caldroidFragment.refreshView();
	}
	
	/**
	 * 解析考勤状态数据
	 * @return
	 */
	private List<JXParentAttendanceStatusBean> parseAttendanceStatusDate(){
		
		// Records are grouped by section 1, 2 or 3, and any other section is dropped; pList gets
		// at most three rows, in section order, each only if its group is non-empty.
		List<JXParentAttendanceBean> list1 = new ArrayList<JXParentAttendanceBean>();
		List<JXParentAttendanceBean> list2 = new ArrayList<JXParentAttendanceBean>();
		List<JXParentAttendanceBean> list3 = new ArrayList<JXParentAttendanceBean>();
		
		if (list != null && list.size() > 0) {
			for (JXParentAttendanceBean bean : list) {
				int section = bean.getSection();
				if (section == 1) {
					list1.add(bean);
				} else if (section == 2) {
					list2.add(bean);
				} else if (section == 3) {
					list3.add(bean);
				}
			}
			if (list1 != null && list1.size() > 0) {
				JXParentAttendanceStatusBean statusBean1 = parseAttendanceBean(list1);
				pList.add(statusBean1);
			}
			if (list2 != null && list2.size() > 0) {
				JXParentAttendanceStatusBean statusBean1 = parseAttendanceBean(list2);
				pList.add(statusBean1);
			}
			if (list3 != null && list3.size() > 0) {
				JXParentAttendanceStatusBean statusBean1 = parseAttendanceBean(list3);
				pList.add(statusBean1);
			}
		}
		
		return pList;
	}

	/**
	 * A goOrLeave of 0 fills the go fields and 1 fills the leave fields, and a later record of the
	 * same kind overwrites an earlier one. With a single record, the other side's time becomes -1;
	 * for example, one goOrLeave 0 record yields leaveDt -1. Any other single value sets goDt to
	 * -1.
	 */
	private JXParentAttendanceStatusBean parseAttendanceBean(List<JXParentAttendanceBean> list){

		int goOrLeave = -1;
		JXParentAttendanceStatusBean statusBean = new JXParentAttendanceStatusBean();
		
		for (JXParentAttendanceBean beans : list) {
			goOrLeave = beans.getGoOrLeave();
			if (goOrLeave == 0) {
				statusBean.setSection(beans.getSection());
				statusBean.setGoType(beans.getType());
				statusBean.setGoDt(beans.getDt());
			} else if (goOrLeave == 1) {
				statusBean.setSection(beans.getSection());
				statusBean.setLeaveType(beans.getType());
				statusBean.setLeaveDt(beans.getDt());
			}
			
			if (list.size() == 1) {
				if (list.get(0).getGoOrLeave() == 0) {
					statusBean.setLeaveDt(-1);
				} else {
					statusBean.setGoDt(-1);
				}
			}
		}
		
		return statusBean;
		
	}
	
	/**
	 * statusPager显示成功的view
	 */
	private void showSucccessView(){
		
		// Shows the list and hides the empty-message view.
		emptyView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * statusPager显示空数据view
	 */
	private void showEmptyView(String message){
		
		// Shows the given message and hides the list.
		emptyView.setVisibility(View.VISIBLE);
		emptyView.setText(message);
		listView.setVisibility(View.GONE);
		
	}
	
	@Override
	public void back(View v) {
		// Pending requests for this activity are cancelled and the dialog is hidden before the
		// screen closes.
		AttendanceRequestApi.getInstance().CancelRequest(this);
		ProgressDialogHelper.dismissProgress();
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rightTvTitleBar("考勤","请假管理");
		classId = role.getClassId();
		isGetCurDate = 1;		//1:默认当天
		// The extra is optional; without extras the mode stays 1.
		Bundle args = getIntent().getExtras();
		if(args != null){
			dt = args.getLong("dt");		//获取传入的日期
			if(dt > 0){
				isGetCurDate = 2;	//2:根据消息获取的当天
			}
		}
		initView(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under the same key that initCalAndroidView restores from.
		if (caldroidFragment != null) {
			caldroidFragment.saveStatesToKey(outState, "CALDROID_SAVED_STATE");
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_common_right1) {
			IntentHelper.startActivityOfClass(this, ManageLeaveActivity.class);
		}
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key cancels pending requests and hides the dialog, then passes the event on to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			AttendanceRequestApi.getInstance().CancelRequest(this);
			ProgressDialogHelper.dismissProgress();
		}
		return super.onKeyUp(keyCode, event);
	}

}
