/*
 * Shows the students of one class and opens a student's attendance detail when a row is tapped.
 * onCreate reads classId and className from the launching intent, registers with the EventBus,
 * builds the list and starts the first query. The reply comes back through onGetResult, which
 * refills the students list that the adapter also holds. EventBus registration in onCreate is
 * paired with unregistration in onDestroy.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.StudentListAdapter;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.bean.GDStudentList;
import cn.teltaren.xxt.bean.GDStudentListBean;
import cn.teltaren.xxt.bean.ClassItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the students of one class. Picking another class in SelectClassActivity arrives here as a
 * ClassItem event, which switches the class and reloads.
 */
public class GDStudentsAttendanceListActivity extends XXTBaseActivity implements
		OnClickListener, OnItemClickListener, ResultCallback {

	/**
	 * String.format fills in the student count: initViews shows 0 and onGetResult shows
	 * students.size(), so a class of 12 shows the number 12.
	 */
	public static final String studentCountFormat = "找到%d名相关学生";
	
	private ListView listView;
	private TextView countView,titleView;
	/**
	 * This one list object lasts for the activity's life. The adapter receives it at construction
	 * and again through setData, and onGetResult clears and refills it in place rather than
	 * replacing it.
	 */
	private List<GDStudentListBean> students = new ArrayList<GDStudentListBean>();
	private StudentListAdapter adapter;
	
	private int classId;
	private String className;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gd_student_list_activity);
		
		Intent intent = getIntent();
		// A missing classId extra becomes -1 and is still passed to queryClassStudents. A missing
		// className leaves the title text null.
		classId = intent.getIntExtra("classId", -1);
		className = intent.getStringExtra("className");
		
		// Registration comes before any request, so a class picked later can reach
		// onEventMainThread.
		EventBus.getDefault().register(this);
		
		initViews();
				
		// This must follow initViews, because the reply handler writes to countView and adapter.
		loadStudents();
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}


	private void initViews() {
		countView = (TextView) findViewById(R.id.gd_students_attendance_list_count);
		titleView = (TextView) findViewById(R.id.gd_students_attendance_list_title);
		titleView.setText(className);
		titleView.setOnClickListener(this);
		
		String countFormat = String.format(studentCountFormat, 0);
		countView.setText(countFormat);
		
		listView = (ListView) findViewById(R.id.gd_students_attendance_listview);
		listView.setOnItemClickListener(this);
		adapter = new StudentListAdapter(this, students);
		adapter.setType(0);
		listView.setAdapter(adapter);
	}
	

	
	private void loadStudents(){
		// The progress dialog opened here is closed at the end of onGetResult, after both a
		// network error and an unmatched reply.
		showDialog("正在请求数据...请稍候");
		AskLeaveApi.getInstance().queryClassStudents(this, this, classId);
	}
	

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// position indexes the adapter's data, which is the students list filled by onGetResult.
		GDStudentListBean bean = adapter.getBean(position);
		Intent intent = new Intent(this,GDStudentsAttendanceStatusDetailActivity.class);
		Bundle bundle = new Bundle();
		// The keys stuId and stuName are the ones GDStudentsAttendanceStatusDetailActivity reads
		// in its onCreate.
		bundle.putInt("stuId", bean.getStuId());
		bundle.putString("stuName", bean.getStuName());
		intent.putExtras(bundle);
		startActivity(intent);
	}


	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.gd_students_attendance_list_title){
			// An empty bundle goes along, and the chosen class comes back as a ClassItem posted on
			// the EventBus, not as an activity result.
			Intent intent = new Intent(this,SelectClassActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onGetResult(String apiName, String cmd, JSONObject json,
			int resultCode) {
		// resultCode 1 shows a network-error toast. Otherwise only a reply with resultCode 0 and
		// cmd 1001213 changes the list, and any other reply just closes the dialog.
		if (resultCode == 1) {
			ToastUtil.showToast(this, "网络连接出错，请重试...");
		} else {
			try {
				// A reply whose cmd field is -1 is ignored. getInt throws JSONException when cmd
				// is absent; that exception is caught below and leaves the list as it was.
				if(json!=null&&json.getInt("cmd")!=-1){
					if(resultCode==0){
						if(json.getInt("cmd")==1001213){
							GDStudentList gDStudentList = FastJsonUtil.parseObject(json.toString(), GDStudentList.class);
							// The previous class's students are dropped first, so a reply with a
							// missing or empty item list shows no students and a count of 0.
							students.clear();
							if(gDStudentList!=null
									&&gDStudentList.getItems()!=null&&gDStudentList.getItems().size()>0){
								students.addAll(gDStudentList.getItems());
							}
							
							String countFormat = String.format(studentCountFormat, students.size());
							countView.setText(countFormat);
							
							// setData receives the same list the adapter already holds, and
							// notifyDataSetChanged redraws the rows.
							adapter.setData(students);
							adapter.notifyDataSetChanged();
						}
					}
				}
			} catch (JSONException e) {
			}
		}
		closeDialog();
	}
	
	public void onEvent(ClassItem item){
		
	}
	
	/**
	 * This runs on the main thread, which setText and the dialog need, and a null item changes
	 * nothing. classId is set before loadStudents so that the new query uses the picked class.
	 */
	public void onEventMainThread(ClassItem item){
		if(item!=null){
			classId = item.getId();
			titleView.setText(item.getName());
			loadStudents();
		}
	}

}
