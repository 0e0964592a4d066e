/*
 * Shows one student's attendance records for a chosen period, with the period switched from a
 * drop-down popup. onCreate reads stuId and stuName from the intent, sets the name label and the
 * list adapter, and queries period 1. Every later query comes from a row in the popup. Each query
 * opens a progress dialog, which onGetResult closes after replacing the contents of the items list
 * it shares with the adapter.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AttendanceStatusAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.GDStudentAttendanceStatusBean;
import cn.teltaren.xxt.bean.GDStudentAttendanceStatusList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GDStudentsAttendanceStatusDetailActivity extends
		XXTBaseActivity implements OnClickListener,ResultCallback {

	public static final String statusFormat = "%s上学%s";
	
	private Context context;
	private ListView listView;
	private TextView nameView;
	private RelativeLayout buttonLayout;
	TextView dateSelectButton;
	/**
	 * This stays null until the first tap on the button layout. showDatePopup creates it then and
	 * keeps it, so the three row listeners are attached only once.
	 */
	PopupWindow popupWindow;
	
	/**
	 * This list is shared with the adapter, and onGetResult clears and refills it in place on each
	 * matching reply.
	 */
	private List<GDStudentAttendanceStatusBean> items = new ArrayList<GDStudentAttendanceStatusBean>();
	/**
	 * It holds -1 until onCreate reads stuId, and a launch without that extra queries with -1.
	 */
	private int studentId = -1;
	/**
	 * onCreate replaces this with the stuName extra. If that extra is absent, string concatenation
	 * makes the label show the prefix followed by the text null.
	 */
	private String studentName="";
	private AttendanceStatusAdapter adapter;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_student_attendance_detail);
		this.context = this;
		intent = getIntent();
		studentId = intent.getIntExtra("stuId", -1);
		studentName = intent.getStringExtra("stuName");

		initViews();
		
		// This must follow initViews, since the reply handler writes to the adapter created there.
		loadAttendance(1);
	}

	private void initViews(){
		listView = (ListView) findViewById(R.id.gd_student_attendance_detail_listview);
		buttonLayout = (RelativeLayout) findViewById(R.id.gd_student_attendance_detail_btn_layout);
		dateSelectButton = (TextView) findViewById(R.id.gd_student_attendance_detail_date_select_btn);
		// The click target is the whole button layout, not the dateSelectButton TextView inside
		// it, and onClick matches on the layout id.
		buttonLayout.setOnClickListener(this);
		
		nameView = (TextView) findViewById(R.id.gd_student_attendance_detail_student_name);
		nameView.setText("姓名："+studentName);
		
		adapter = new AttendanceStatusAdapter(this, items);
		adapter.setType(0);
		listView.setAdapter(adapter);
	}
	
	/**
	 * 查询学生考勤状态详情
	 * @param type 类型（1=今天，2=本周，3=本月）默认为1
	 */
	private void loadAttendance(int type){
		// onGetResult dismisses this dialog both after a network error and after a handled reply.
		showDialog("正在查询数据....请稍候");
		AskLeaveApi.getInstance().queryStudentAttendanceDetail(this, this, studentId, type);
	}
	

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.gd_student_attendance_detail_btn_layout){
			showDatePopup(v);
		}
	}

	@Override
	public void onGetResult(String apiName, String cmd, JSONObject json,
			int resultCode) {
		// A network error shows a toast. Only resultCode 0 with cmd 1001212 replaces the records,
		// and any other reply leaves them as they were.
		if (resultCode == 1) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
		} else {
			try {
				if(json!=null&&json.getInt("cmd")!=-1){
					if(resultCode == 0){
						if(json.getInt("cmd")==1001212){
							GDStudentAttendanceStatusList statusList= FastJsonUtil.parseObject(json.toString(), GDStudentAttendanceStatusList.class);
							// The list is cleared before the null checks, so a reply with no items
							// shows an empty list rather than the previous period's records.
							items.clear();
							if(statusList!=null&&statusList.getItems()!=null
									&&statusList.getItems().size()>0){
								items.addAll(statusList.getItems());
							}
							adapter.setData(items);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		// This is reached after a caught JSONException too, so the dialog from loadAttendance is
		// closed in that case as well.
		closeDialog();
	}
	
	
	  protected void showDatePopup(View parent) {

			if (popupWindow == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
				View contentView = inflater.inflate(R.layout.gd_student_attendance_detail_title_popup, null);
				TextView today = (TextView) contentView.findViewById(R.id.gd_student_attendance_detail_sele_today);
				TextView week = (TextView) contentView.findViewById(R.id.gd_student_attendance_detail_sele_week);
				TextView month = (TextView) contentView.findViewById(R.id.gd_student_attendance_detail_sele_mouth);
				
				today.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadAttendance(1);
						// The query starts before the popup closes, and its reply arrives later
						// through onGetResult.
						popupWindow.dismiss();
					}
				});
				
				week.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadAttendance(2);
						popupWindow.dismiss();
					}
				});
				
				month.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						loadAttendance(3);
						popupWindow.dismiss();
					}
				});
				
				popupWindow = new PopupWindow(contentView,
						LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				popupWindow.setAnimationStyle(R.style.AnimationPreview);
				// Focusable lets the popup take the back key. Outside-touchable together with a
				// non-null background drawable lets a tap outside dismiss it.
				popupWindow.setFocusable(true);
				popupWindow.setOutsideTouchable(true);
				popupWindow.setBackgroundDrawable(new BitmapDrawable());
			}

			// getWidth returns the width given to the constructor, WRAP_CONTENT, which is -2. The
			// x offset is therefore -2 + 10 = 8 pixels from the anchor's left edge, and the popup
			// sits 15 pixels below the anchor's bottom.
			int xxx = popupWindow.getWidth()+ 10;
			popupWindow.showAsDropDown(parent, xxx, 15);
		}

}
