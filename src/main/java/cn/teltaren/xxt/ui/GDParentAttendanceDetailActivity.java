/*
 * Shows a parent's attendance records for a chosen date, split across two tabs. Each tab press or
 * confirmed date choice calls loadAttendance, which stores the tab in tabType and sends the
 * request. onGetResult then refills attendanceRecords from the 1001214 response and hands it, with
 * tabType, to the adapter. The list's empty view shows a placeholder when no records came back.
 * The screen starts on tab 1 with the current time.
 */
package cn.teltaren.xxt.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AttendanceDetailAdapter;
import cn.teltaren.xxt.http.attendance.AttendanceRequestApi;
import cn.teltaren.xxt.bean.GDParentAttendanceBean;
import cn.teltaren.xxt.bean.GDParentAttendanceList;
import cn.teltaren.xxt.widget.DatePickerDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: GDParentAttendanceDetailActivity
 * @Description: 广东家长端考勤查询
 *
 */
public class GDParentAttendanceDetailActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback, DatePickerDialog.OnDatePickerOperationListener {
	private ListView listView;
	private List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
	private TextView emptyTextView;
	private LinearLayout contentLayout;
	private RadioButton leftTabButton;
	private RadioButton rightTabButton;
	private View emptyView;
	private AttendanceDetailAdapter attendanceAdapter;
	/**
	 * Date sent with every request; it starts at DateUtil.getCurrentTime() and changes only when
	 * the picker's right button is pressed.
	 */
	private long selectedDate;
	private int unusedCount;
	private Double unusedRatio = 0.0;
	private String unusedText = "";
	/**
	 * 1 or 2, matching the two radio buttons; set by loadAttendance before each request and passed
	 * to the adapter when the result is shown.
	 */
	private int tabType = 1;
	/**
	 * Handed to the adapter in initEmptyView; onGetResult clears and refills this same list.
	 */
	private List<GDParentAttendanceBean> attendanceRecords = new ArrayList<GDParentAttendanceBean>();
	private DatePickerDialog datePickerDialog;
	private ImageView dateSelectButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_parent_attendance_detail);
		initViews();
		selectedDate = DateUtil.getCurrentTime();
		loadAttendance(1, selectedDate);
	}

	@Override
	public void onClick(View v) {
		// Tab buttons reload with the current date and swap text colors: the chosen tab turns
		// white and the other uses the theme color.
		switch (v.getId()) {
		case R.id.gd_attendance_date_select_btn:
			datePickerDialog.show();
			break;
		case R.id.gd_parent_attendance_rb1:
			loadAttendance(1, selectedDate);
			leftTabButton.setTextColor(Color.WHITE);
			rightTabButton.setTextColor(getResources().getColor(R.color.app_theme_color1));
			break;
		case R.id.gd_parent_attendance_rb2:
			loadAttendance(2, selectedDate);
			rightTabButton.setTextColor(Color.WHITE);
			leftTabButton.setTextColor(getResources().getColor(R.color.app_theme_color1));
			break;
	}
	}

	@Override
	public void onDatePickerLeftClick() {
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		// Only the right button commits the picked date, and it reloads the tab currently shown;
		// the left button just dismisses.
		datePickerDialog.dismiss();
		selectedDate = datePickerDialog.getDatePickTime();
		loadAttendance(tabType, selectedDate);
	}

	@Override
	public void onGetResult(String actionName, String cmd, JSONObject data,
			int status) {
		// Status 1 means a network error. Otherwise the body must exist, its cmd field must not be
		// -1, and status must be 0. A JSONException from getInt is swallowed, and closeDialog runs
		// after either branch.
		if (status == 1) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
		} else {
			try {
				if (data != null && data.getInt("cmd") != -1) {
					if (status == 0) {
						if ("1001214".equals(cmd)) {
							GDParentAttendanceList response = FastJsonUtil
									.parseObject(data.toString(),
											GDParentAttendanceList.class);
							// Refills the list in place; with no items it stays empty, which lets
							// the list's empty view show.
							if (attendanceRecords != null) {

								attendanceRecords.clear();
							} else {

								attendanceRecords = new ArrayList<GDParentAttendanceBean>();
							}
							if (response != null
									&& response.getItems() != null
									&& response.getItems().size() > 0) {
								attendanceRecords.addAll(response.getItems());
							}
							attendanceAdapter.setTabType(tabType);
							attendanceAdapter.setItems(attendanceRecords);
							attendanceAdapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {

			}
		}
		closeDialog();
	}

	private void initViews() {
		initEmptyView();
		leftTabButton = (RadioButton) findViewById(R.id.gd_parent_attendance_rb1);
		rightTabButton = (RadioButton) findViewById(R.id.gd_parent_attendance_rb2);
		leftTabButton.setOnClickListener(this);
		rightTabButton.setOnClickListener(this);
		leftTabButton.setTextColor(Color.WHITE);
		rightTabButton.setTextColor(getResources().getColor(R.color.app_theme_color1));
		dateSelectButton = (ImageView) findViewById(R.id.gd_attendance_date_select_btn);
		dateSelectButton.setOnClickListener(this);
		datePickerDialog = new DatePickerDialog(this);
		datePickerDialog.setOperationListener(this);
	}

	private void initEmptyView() {
		contentLayout = (LinearLayout) findViewById(R.id.gd_parent_attendance_layout);
		// The inflated empty view is added to contentLayout before setEmptyView, because ListView
		// only toggles the empty view's visibility and does not add it to the layout.
		emptyView = (LinearLayout) getLayoutInflater().inflate(
				R.layout.empty_data_layout, null);
		ImageView emptyDataImageView = (ImageView) emptyView
				.findViewById(R.id.empty_data_imageview);
		emptyTextView = (TextView) emptyView
				.findViewById(R.id.empty_data_textview);
		emptyDataImageView.setImageResource(R.drawable.gd_attendance_empty);
		emptyTextView.setText("暂无考勤记录");
		listView = (ListView) findViewById(R.id.gd_attendance_parent_listview);
		attendanceAdapter=new AttendanceDetailAdapter(this,attendanceRecords);
		attendanceAdapter.setTabType(tabType);
		listView.setAdapter(attendanceAdapter);
		contentLayout.addView(emptyView);
		listView.setEmptyView(emptyView);
	}

	/**
	 * 加载考勤数据
	 * 
	 * @param state
	 * @param time
	 */
	public void loadAttendance(int state, long time) {
		// The progress dialog opened here is closed at the end of onGetResult.
		showDialog("正在查询数据……请稍候");
		tabType = state;
		AttendanceRequestApi.getInstance().requestAttendance(this, this,time,tabType);
	}
}
