/*
 * Lets a teacher pick one class that has no timetable yet and then opens the schedule setup screen
 * for it. Loading the screen shows a progress dialog and sends the teacher-class request.
 * onGetResult keeps only the classes whose type is 0 and preselects the first one. Taps on list
 * rows move a single selection flag, which the adapter reads from the shared list. The Next button
 * sends the chosen class's id and name to JXSetupScheduleActivity and closes this screen.
 */
package cn.teltaren.xxt.schedule.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.schedule.ScheduleTeacherClassListBean;
import cn.teltaren.xxt.http.schedule.ScheduleRequestApi;
import cn.teltaren.xxt.schedule.adapter.NoScheduleClassListAdapter;
import cn.teltaren.xxt.ui.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 类描述:新增课程表的时候要选择班级
 * 
 */
@SuppressLint("ResourceAsColor")
public class JXAddScheduleClassChoseActivity extends BaseActivity implements ResultCallback,AdapterView.OnItemClickListener,View.OnClickListener{
	/**
	 * Class the Next button will use; stays null until a non-empty result arrives or a row is
	 * tapped.
	 */
	private ScheduleTeacherClassListBean selectedClassBean = null;
	private NoScheduleClassListAdapter classListAdapter;
	/**
	 * The adapter is built on this same list instance, so clearing and refilling it in place
	 * followed by notifyDataSetChanged is what refreshes the rows.
	 */
	private ArrayList<ScheduleTeacherClassListBean> noScheduleClassList = new ArrayList<ScheduleTeacherClassListBean>();
	private ListView mListView;
	private void getData()
	{
		ScheduleRequestApi.getInstance().requestTeacherClass(this, this);
	}
	private void initView()
	{
		findViewById(R.id.add_schedule_next_bt).setOnClickListener(this);
		mListView = (ListView) findView(R.id.no_schedule_class_list_view);
		classListAdapter = new NoScheduleClassListAdapter(mContext, noScheduleClassList);
		mListView.setAdapter(classListAdapter);
		mListView.setOnItemClickListener(this);
	}
	private void initdata()
	{
		// onGetResult dismisses this dialog as its first step, so every result path, including
		// failures, closes it.
		ProgressDialogHelper.showProgress(mContext, "\u6b63\u5728\u52a0\u8f7d...");
		getData();
	}
	
	//当列表更新的时候刷新 以及点上班级后的刷新
	private void updateScheduleListView()
	{
		classListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected int getLayout() {
		return R.layout.jx_add_schedule_class_chose_activity_layout;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("\u65b0\u589e\u8bfe\u7a0b\u8868");
		initdata();
	}
    
	@Override
	public void onBackPressed() {
		// Cancels any request issued with this activity before leaving, both for the hardware back
		// key and for the title-bar back action below.
		ScheduleRequestApi.getInstance().CancelRequest(this);
		super.onBackPressed();
	}
	@Override
	public void back(View v) {
		ScheduleRequestApi.getInstance().CancelRequest(this);
		super.back(v);
	}
	@Override
	public void onGetResult(String token, String action, JSONObject obj, int code) {
		ProgressDialogHelper.dismissProgress();
		// A non-zero code means the request itself failed; only a zero code goes on to read the
		// "state" field.
		if(code == 0)
		{
			try
			{
				if (obj.getInt("state") == 1)
				{
					if("100305".equals(action))
					{
						List<ScheduleTeacherClassListBean> classList = JsonParser.parseArray(obj.getString("classes"), ScheduleTeacherClassListBean.class);
				        // If parsing yields null, the method logs and returns, so the previous
				        // list and the empty view are left as they were.
				        if(classList == null)
				        {
				            AppLogger.debug("JXScheduleListActivity","No items!");
				            return;
				        }
				       // The list is cleared and refilled in place so the adapter keeps its
				       // reference to it.
				       noScheduleClassList.clear();
				       for (ScheduleTeacherClassListBean classListBean : classList) {
						   // Only type 0 entries are kept. For classes with types [0, 1, 0], the
						   // first and third are listed.
						   if(classListBean.getType() == 0)//没有设置课程表的班级
						   {
							   noScheduleClassList.add(classListBean);
						   }
				       }
				        // Preselecting the first class lets Next work without a tap.
				        if(noScheduleClassList.size()>0){
							selectedClassBean = noScheduleClassList.get(0);
							selectedClassBean.setIsSelected(true);
							updateScheduleListView();
				        }else{
						    // With no eligible class, a placeholder view is inserted into the
						    // list's parent at index 1 and registered as the list's empty view.
						    View view = UiUtil.createEmptyView(mContext, R.drawable.xiuxi, "\u6682\u65e0\u672a\u8bbe\u7f6e\u8bfe\u7a0b\u8868\u7684\u73ed\u7ea7");
							((ViewGroup) (mListView.getParent())).addView(view,1);
							mListView.setEmptyView(view);
				        	
				        }
					}
					
				}else
				{
					// A state other than 1 shows the server's "msg" text.
					ToastUtil.showToast(mContext, obj.getString("msg"));
				}
			}catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
			}
		}else
		{
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same list the adapter displays, so row and bean match.
		ScheduleTeacherClassListBean schedule = noScheduleClassList.get(position);
		selectedClassBean = schedule;
		// Tapping the row that is already selected does nothing. Otherwise every flag is cleared
		// and only the tapped bean is flagged, so exactly one row shows as selected.
		if(selectedClassBean!=null&&!selectedClassBean.isSelected()){
		     for (ScheduleTeacherClassListBean scheduleTeacherClassListBean : noScheduleClassList) {
		    	scheduleTeacherClassListBean.setIsSelected(false);
				}
		     selectedClassBean.setIsSelected(true);
		     updateScheduleListView();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_schedule_next_bt:
			// Guards the case where the list was empty or has not loaded yet.
			if(selectedClassBean==null){
				ToastUtil.showToast(mContext, "\u8bf7\u9009\u62e9\u73ed\u7ea7\uff01");
				return;
			}
			Intent intent = new Intent(JXAddScheduleClassChoseActivity.this,JXSetupScheduleActivity.class);
			intent.putExtra("classId", selectedClassBean.getId());
			// A type of 0 and an id of 0 ask the setup screen for a new timetable rather than an
			// edit.
			intent.putExtra("type", 0);
			intent.putExtra("id", 0);
			intent.putExtra("className", selectedClassBean.getName());
			startActivity(intent);
			// finish() takes the chooser off the back stack, so going back from setup skips it.
			finish();
			break;
		}
	}
}
