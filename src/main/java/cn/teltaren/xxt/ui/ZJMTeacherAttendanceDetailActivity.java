/*
 * Shows one class's student attendance records for a single day, section and direction, with a
 * popup that filters them by type. onCreate reads classId, time, goOrLeave and section from the
 * intent, builds the views and the type popup, titles the screen, and sends a query through
 * AskLeaveApi with this activity as the callback. onGetResult turns a cmd "1001211" reply into
 * items and hands it to the adapter, or shows the empty state. filterByType rebuilds filteredItems
 * from items and refills the adapter, so it depends on items having been loaded.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.ZJMAttendanceDetailListAdapter;
import cn.teltaren.xxt.bean.GDStudentAttendanceList;
import cn.teltaren.xxt.bean.GDStudentAttendanceListBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import app.core.lib.common.screen.AppVersionUtil;
import cn.teltaren.xxt.view.LoadingLayout;
import cn.teltaren.xxt.view.SelectListItemPopupWindowNoBtn;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZJMTeacherAttendanceDetailActivity extends XXTBaseActivity
		implements View.OnClickListener, ResultCallback {

	Activity activity;
	/**
	 * Static, so one value is shared by every instance of this activity and is overwritten by each
	 * readIntent; -1 means the intent carried no such extra.
	 */
	private static long classId = -1;
	static long attendanceTime = -1;
	/** 0 for go; 1 for leave */
	private int goOrLeave;

	/** 1:am/2.pm/3:night */
	private int section;

	private LoadingLayout loadingLayout;
	private ImageView backButton;
	private LinearLayout typeLayout;
	private TextView titleView;
	TextView typeView;
	private ListView detailListView;
	private ZJMAttendanceDetailListAdapter adapter;

	List<GDStudentAttendanceListBean> items;
	/** 当前登录的角色。 */
	private Role role;
	/** 当前用户角色类型。 */
	private int subRoleType = 0;
	/** 类型选择列表 */
	SelectListItemPopupWindowNoBtn typePopup;
	/** 类型选择列表的数据项 */
	List<String> typeNames;
	/** 过滤后的考勤列表集合 */
	private List<GDStudentAttendanceListBean> filteredItems = new ArrayList<GDStudentAttendanceListBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zjm_teacher_attendance_detail_activity);
		activity = this;
		readIntent();
		initViews();
		bindListeners();
		setSectionText(titleView, goOrLeave, section);
		requestDetail(classId, attendanceTime, goOrLeave, section);
	}

	private void readIntent() {
		Intent intent = getIntent();
		classId = intent.getLongExtra("classId", -1);
		attendanceTime = intent.getLongExtra("time", -1);
		goOrLeave = intent.getIntExtra("goOrLeave", 1);// default to leave
		section = intent.getIntExtra("section", 1);// default to am
	}

	private void initViews() {
		role = BaseApplication.getRole();
		if (role != null) {
			subRoleType = role.getSubRoleType();
		}
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_attendance_title);
		typeLayout = (LinearLayout) findViewById(R.id.ll_type);
		typeView = (TextView) findViewById(R.id.tv_type);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading_layout);
		detailListView = (ListView) findViewById(R.id.lv_attendance_detail);
		adapter = new ZJMAttendanceDetailListAdapter(mContext);
		detailListView.setAdapter(adapter);

		// 初始化类型选择列表
		typePopup = new SelectListItemPopupWindowNoBtn(activity);
		typeNames = new ArrayList<String>();
		// The popup lists these labels in this order, with "全部" at position 0.
		typeNames.add("全部");
		typeNames.add("旷课");
		typeNames.add("早退");
		typeNames.add("事假");
		typeNames.add("病假");
		typeNames.add("迟到");
		typeNames.add("正常");
		typeNames.add("其他");
		typeNames.add("未打卡");
		typePopup.setData(typeNames);
		typePopup.setOnDismissListener(new DismissListener(this));
	}

	/**
	 * Example: section 2 with goOrLeave 0 gives "下午上学". A section outside 1–3, or a goOrLeave
	 * other than 0 or 1, leaves the title unchanged.
	 */
	private void setSectionText(TextView titleView, int goOrLeave, int section) {
		if (section == 1) {
			if (goOrLeave == 0) {
				titleView.setText("上午上学");
			} else if (goOrLeave == 1) {
				titleView.setText("上午放学");
			}
		} else if (section == 2) {
			if (goOrLeave == 0) {
				titleView.setText("下午上学");
			} else if (goOrLeave == 1) {
				titleView.setText("下午放学");
			}
		} else if (section == 3) {
			if (goOrLeave == 0) {
				titleView.setText("晚上上学");
			} else if (goOrLeave == 1) {
				titleView.setText("晚上放学");
			}
		}
	}

	private void bindListeners() {
		typeLayout.setOnClickListener(this);
		// 设置考勤列表的点击事件监听器
		detailListView.setOnItemClickListener(new ItemClickListener(this));
	}

	private void requestDetail(long classId, long attendanceTime, int goOrLeave,
			int section) {
		DialogUtil.showProgressDialog(ZJMTeacherAttendanceDetailActivity.this,
				"正在加载...");
		// The reply arrives in onGetResult because this activity is passed as the ResultCallback.
		AskLeaveApi.getInstance().queryDetail(this, this, classId, attendanceTime,
				goOrLeave, section);
	}


	@Override
	public void onGetResult(String requestCode, String cmd, JSONObject result,
			int status) {
		// The dialog is closed first so that every early return below leaves none open; the
		// finally block closes it again.
		DialogUtil.closeProgressDialog();
		if (status == 1)
			return;
		try {
			// A null result or a cmd field of -1 is ignored. A missing cmd field throws
			// JSONException, which the catch below prints.
			if (result == null || result.getInt("cmd") == -1) {
				return;
			}
			if (status == 0) {
				if (cmd.equals("1001211")) {
					GDStudentAttendanceList studentAttendanceList = FastJsonUtil
							.parseObject(result.toString(), GDStudentAttendanceList.class);
					if (studentAttendanceList != null
							&& studentAttendanceList.getItems() != null
							&& studentAttendanceList.getItems().size() > 0) {
						items = studentAttendanceList.getItems();
						fillAdapter(items);
					} else {
						// An empty or unparsable list shows the empty state and leaves items as it
						// was, which is null on the first reply.
						loadingLayout.showEmpty();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			DialogUtil.closeProgressDialog();
		}

	}

	private void fillAdapter(List<GDStudentAttendanceListBean> data) {
		adapter.setData(data);
	}

	@Override
	public void onClick(View v) {
		int i = v.getId();
		if (i == R.id.ll_type) {
			int width = AppVersionUtil.dpToPx(activity, 130.0F);
			// With a 130dp popup, the x offset lines up the popup's right edge with the anchor's
			// right edge. For example, 130dp is 390px at 3x density; with a 90px anchor the offset
			// is -300. The popup sits 7px below the anchor.
			typePopup.showAsDropDown(v, -(width - v.getWidth()), 7);
		}
	}

	/**
	 * Type -100 shows every item unfiltered. Any other type keeps the non-null items whose getType
	 * equals it. Items are iterated directly, so items must already hold a loaded list.
	 */
	void filterByType(int type) {
		// Cleared on each call so that results from earlier filters do not pile up. The adapter is
		// given this same list object.
		filteredItems.clear();
		if (type == -100) {// 若是全部，不需要进行过滤
			fillAdapter(items);
			return;
		}
		for (GDStudentAttendanceListBean item : items) {
			if (item != null) {
				if(item.getType()==type){
					filteredItems.add(item);
				}
			}
		}
		fillAdapter(filteredItems);
	}
}
