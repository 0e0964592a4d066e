/*
 * Lists the students who match one attendance category for a section, date and class, all taken
 * from the launching intent. Tapping a row opens that student's detail. initViews builds the title
 * from section and type and passes type to the adapter, and then loadData sends the query.
 * onGetResult fills the items list shared with the adapter, or shows the no-data layout when the
 * reply has no rows.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AttendanceListAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.GDStudentAttendanceList;
import cn.teltaren.xxt.bean.GDStudentAttendanceListBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GDStudentsAttendanceStatusListActivity extends XXTBaseActivity
 implements OnClickListener, OnItemClickListener,ResultCallback{

	/**
	 * The section label goes first and the category label second. For example, section 1 with type
	 * 1 gives 上午上学迟到.
	 */
	public static final String statusFormat = "%s上学%s";
	
	private ListView listView;
	private TextView titleView;
	private LinearLayout emptyLayout;
	private List<GDStudentAttendanceListBean> items = new ArrayList<GDStudentAttendanceListBean>();
	private AttendanceListAdapter adapter;
	
	/**
	 * -1 marks an absent section or type extra, and onCreate gives classId -1 the same way.
	 */
	private int section=-1,type=-1,classId;
	/**
	 * This is read with getLongExtra under the key dt, is -1 when absent, and is sent unchanged to
	 * the query.
	 */
	private long date = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_students_attendance_status_list);
		
		Intent intent = getIntent();
		
		section = intent.getIntExtra("section", -1);
		type = intent.getIntExtra("type", -1);
		date = intent.getLongExtra("dt", -1);
		classId = intent.getIntExtra("classId", -1);
		
		initViews();
		
		loadData();
	}
	
	
	private void initViews(){
		listView = (ListView) findViewById(R.id.gd_students_attendance_status_listview);
		listView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.gd_students_attendance_status_list_title);
		emptyLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		updateTitle();
		adapter = new AttendanceListAdapter(this, items);
		adapter.setType(type);
		listView.setAdapter(adapter);
	}
	
	private void updateTitle(){
		String sectionStr = "";
		String typeStr ="";
		// Section 0 and any value outside 1 to 3 leave the label empty, but only section 0 escapes
		// the generic fallback below.
		if(1==section){
			sectionStr = "上午";
		}else if(2==section){
			sectionStr = "下午";
		}else if(3==section){
			sectionStr="晚上";
		}else if(section==0){
			sectionStr="";
		}
		
		// Types 4 and 5 share one label. Types 7 to 10 are head counts, and the check below does
		// not wrap them in statusFormat.
		if(1==type){
			typeStr="迟到";
		}else if(2==type){
			typeStr="早退";
		}else if(3==type){
			typeStr="未打卡";
		}else if(4==type||5==type){
			typeStr="请假";
		}else if(6==type){
			typeStr="旷课";
		}else if(7==type){
			typeStr="进校人次";
		}else if(10==type){
			typeStr="出校人次";
		}else if(8==type){
			typeStr="进宿舍人次";
		}else if(9==type){
			typeStr="出宿舍人次";
		}
		// Here is how the cases trace. Section -1, or type 11 with section 1, gives the generic
		// 考勤信息. Section 2 with type 8 keeps the plain label. Section 0 with type 6 is formatted
		// with an empty section label and gives 上学旷课.
		if((sectionStr.equals("")||typeStr.equals(""))&&section!=0){
			typeStr="考勤信息";
		}else if(type >= 7 && type <= 10){
			// head counts keep their plain label
		}else{
			typeStr = String.format(statusFormat, sectionStr,typeStr);
		}
		
		titleView.setText(typeStr);
	}

	private void loadData(){
		// The reply comes back through onGetResult, because this activity is passed as the
		// callback.
		AskLeaveApi.getInstance().queryStudentAttendanceList(this, this, section, type, date, classId);
	}

	@Override
	public void onClick(View v) {
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes the adapter data, which is the items list filled by onGetResult.
		GDStudentAttendanceListBean bean = adapter.getBean(position);
		Intent intent = new Intent(this,GDStudentsAttendanceStatusDetailActivity.class);
		Bundle bundle = new Bundle();
		// The detail screen reads stuId and stuName, so userId and userName are passed under those
		// keys.
		bundle.putInt("stuId", bean.getUserId());
		bundle.putString("stuName", bean.getUserName());
		intent.putExtras(bundle);
		startActivity(intent);
	}

	@Override
	public void onGetResult(String apiName, String cmd, JSONObject json,
			int resultCode) {
		// The progress dialog is closed before the result is examined, so this happens for network
		// errors and unmatched replies alike.
		DialogUtil.closeProgressDialog();
		
		if (resultCode == 1) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
		} else {
			try {
				if(json!=null&&json.getInt("cmd")!=-1){
					if(resultCode==0){
						if(json.getInt("cmd")==1001211){
							GDStudentAttendanceList studentAttendanceList = FastJsonUtil.parseObject(json.toString(), GDStudentAttendanceList.class);
							// An empty or missing item list leaves items untouched and only makes
							// the no-data layout visible.
							if(studentAttendanceList!=null
									&&studentAttendanceList.getItems()!=null
									&&studentAttendanceList.getItems().size()>0
									){
								// When a later reply brings rows, the no-data layout is hidden
								// again.
								emptyLayout.setVisibility(View.GONE);
								items.clear();
								items.addAll(studentAttendanceList.getItems());
								adapter.setData(items);
								adapter.notifyDataSetChanged();
							}else{
								emptyLayout.setVisibility(View.VISIBLE);
							}
						}
					}
				}
			} catch (JSONException e) {
			}
		}
	}
	
}
