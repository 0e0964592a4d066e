/*
 * Shows four at-school counts for the teacher's selected class and opens a detail list when one of
 * the four rows is tapped. On resume the class list is read from ShareData. If it is empty, the
 * class list is fetched first, and its reply stores the list in ShareData and then triggers the
 * count request. Both requests answer through onGetResult, which dispatches on the cmd field of
 * the JSON reply. Class and date changes arrive through EventBus, registered in onCreate and
 * unregistered in onDestroy, and they start a new request only while isResumed is true.
 */
package cn.teltaren.xxt.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.attendance.AskLeaveApi;
import cn.teltaren.xxt.api.classes.ClassListRequester;
import cn.teltaren.xxt.bean.AtSchoolsList;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.event.date.DateChangedEvent;
import cn.teltaren.xxt.ui.GDStudentsAttendanceStatusListActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.ContextUtil;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class GDTeacherAtSchoolFragment extends XXTBaseFragment implements OnClickListener,ResultCallback {
	

	private Context context;
	private Intent intent;
	
	
	private TextView countView1;
	private TextView countView2;
	private TextView countView3;
	private TextView countView4;
	private RelativeLayout itemLayout1;
	private RelativeLayout itemLayout2;
	private RelativeLayout itemLayout3;
	private RelativeLayout itemLayout4;
	
	/**
	 * Replaced by the list held in ShareData on resume and on each ClassItem event, and refilled
	 * in place when a class list reply arrives.
	 */
	private List<ClassItem> classList = new ArrayList<ClassItem>();
	
	/**
	 * Index into classList; reset to 0 whenever it falls outside the list, so index 3 with a
	 * two-item list becomes 0.
	 */
	private int selectedIndex = 0;
	
	private int selectedClassId = 0;
	private String className;
	
	/**
	 * True only between onResume and onPause; the event handlers check it before sending a
	 * request.
	 */
	private boolean isResumed = false;
	/**
	 * Static, so one date is shared by every instance; it is sent with the count request and
	 * passed to the detail screen as dt.
	 */
	private static long queryDate = 0;
	
	/**
	 * Linear search by id that updates index, id and name together on a match. If no id matches,
	 * the previous selection stays; the else branch runs only when classList is null.
	 */
	private void selectClass(int classId){
		if(classList!=null){
			for(int i =0;i<classList.size();i++){
				if(classId==classList.get(i).getId()){
					selectedIndex = i;
					selectedClassId = classList.get(i).getId();
					className = classList.get(i).getName();
					return;
				}
			}
		}else{
			selectedIndex = 0;
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(
				R.layout.gd_teacher_at_school_info, null);
		
		context = getActivity();
		initView(root);	
		return root;
	}

	private void bindViews(View root) {
		countView1 = (TextView) root.findViewById(R.id.gd_teacher_at_school_info_count1);
		countView2 = (TextView) root.findViewById(R.id.gd_teacher_at_school_info_count2);
		countView3 = (TextView) root.findViewById(R.id.gd_teacher_at_school_info_count3);
		countView4 = (TextView) root.findViewById(R.id.gd_teacher_at_school_info_count4);
		itemLayout1 = (RelativeLayout) root.findViewById(R.id.attendance_item_linear1);
		itemLayout2 = (RelativeLayout) root.findViewById(R.id.attendance_item_linear2);
		itemLayout3 = (RelativeLayout) root.findViewById(R.id.attendance_item_linear3);
		itemLayout4 = (RelativeLayout) root.findViewById(R.id.attendance_item_linear4);
	}

	private void initView(View root) {
		bindViews(root);
		// Resets the date to now each time the view is built, discarding any date picked earlier.
		queryDate = DateUtil.getCurrentTime();
		setClickListeners();
	}

	private void setClickListeners() {
		itemLayout1.setOnClickListener(this);
		itemLayout2.setOnClickListener(this);
		itemLayout3.setOnClickListener(this);
		itemLayout4.setOnClickListener(this);
	}

	private void requestData(long classId,long queryDate){
		// The dialog opened here is closed by hideProgress in onGetResult when the reply arrives.
		showProgress("正在请求数据...请稍候");
		AskLeaveApi.getInstance().requestAtSchools(getActivity(), this,classId,queryDate);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	// Selects the class whose id arrives in arg1
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message code 100, posted by onEventMainThread(ClassItem), carries the class
			// id in arg1.
			case 100:
				selectClass(msg.arg1);
				break;									
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		isResumed = true;
		classList = ShareData.getInstance().getClassList();
		// With a cached list the counts are requested at once. Otherwise the class list is fetched
		// and onGetResult continues the chain.
		if(classList!=null&&classList.size()>0){
			// Clamped before selectClass, which may then move the index to ShareData's current
			// class.
			if(classList.size()<=selectedIndex){
				selectedIndex = 0;
			}
			selectClass(ShareData.getInstance().getCurrentClass().getId());
			// This post also reaches this fragment's own onEventMainThread(ClassItem),
			// which requests data again while isResumed is true, so one resume can issue two
			// requests.
			EventBus.getDefault().post(classList.get(selectedIndex));
			requestData(classList.get(selectedIndex).getId(), queryDate);
		}else{
			classList = new ArrayList<ClassItem>();
			ClassListRequester.getInstance().requestClassList(getActivity(), this);
		}
	}
	
	@Override
	public void onPause() {
		isResumed = false;
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		
		// Row 1 maps to type 7, row 2 to 10, row 3 to 8 and row 4 to 9, matching how onGetResult
		// fills the count views; section is always 0.
		if (R.id.attendance_item_linear1 == id) {
			openAttendanceList(7, 0);
		} else if (R.id.attendance_item_linear2 == id) {
			openAttendanceList(10,0);
		}else if(R.id.attendance_item_linear3 == id){
			openAttendanceList(8,0);
		}else if(R.id.attendance_item_linear4 == id){
			openAttendanceList(9,0);
		}
	}
	
	private void openAttendanceList(int type,int section) {
		intent = new Intent(context, GDStudentsAttendanceStatusListActivity.class);
		intent.putExtra("section", section);
		intent.putExtra("type", type);
		intent.putExtra("dt", queryDate);
		// Uses ShareData's current class rather than selectedClassId.
		intent.putExtra("classId", ShareData.getInstance().getCurrentClass().getId());
		startActivity(intent);
	}

	@Override
	public void onGetResult(String cmdName, String act, JSONObject result,
			int errorCode) {
		// An errorCode of 1 only shows a toast; every other code parses the reply.
		if (errorCode != 1) {
			try {
				if (result == null || result.getInt("cmd") == -1) {
					hideProgress();
					return;
				}

				int cmd = result.getInt("cmd");
				// at-school statistics of the selected class
				if (cmd == 1001215) {
					AtSchoolsList fastList = new Gson().fromJson(result.toString(), AtSchoolsList.class);
					if(fastList==null||fastList.getItems()==null||fastList.getItems().size()<=0)
						return;
					// Types 7, 10, 8 and 9 fill count views 1 to 4 in that order, and other types
					// are ignored. If a type appears twice, the later count stays shown; a count
					// of 12 becomes 12 followed by the unit suffix.
					for(int i =0;i<fastList.getItems().size();i++){
						if(fastList.getItems().get(i).getType()==7){
							countView1.setText(fastList.getItems().get(i).getCount()+"人");
						}else if(fastList.getItems().get(i).getType()==8){
							countView3.setText(fastList.getItems().get(i).getCount()+"人");
						}else if(fastList.getItems().get(i).getType()==9){
							countView4.setText(fastList.getItems().get(i).getCount()+"人");
						}else if(fastList.getItems().get(i).getType()==10){
							countView2.setText(fastList.getItems().get(i).getCount()+"人");
						}
					}
				// class list of the teacher
				}else if(cmd == 50001 || cmd == 20005){
					if(classList!=null)
						classList.clear();
					ClassList classes = FastJsonUtil.parseObject(result.toString(), ClassList.class);
					// With no classes, a message is shown and the hosting activity is finished.
					if(classes==null || classes.getItems()==null || classes.getItems().size()<=0){
						ContextUtil.showMessage(context, "您需要设置所属班级才能使用此功能！");
						((Activity)context).finish();
						return ;
					}
					classList.addAll(classes.getItems());
					if(classList.size()<=selectedIndex){
						selectedIndex = 0;
					}
					selectedClassId = classList.get(selectedIndex).getId();
					className =  classList.get(selectedIndex).getName();
					
					// The list and current class are stored before the post, because the ClassItem
					// handler rereads classList from ShareData.
					ShareData.getInstance().setClassList(classList);
					ShareData.getInstance().setCurrentClass(classList.get(selectedIndex));
					EventBus.getDefault().post(classList.get(selectedIndex));
					requestData(classList.get(selectedIndex).getId(), queryDate);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showToast(getActivity(), "网络连接出错，请重试...");
		}
		hideProgress();

	}
	
	/**
	 * Receives ClassItem posts on the posting thread and does nothing with them; the main-thread
	 * handler below does the work.
	 */
	public void onEvent(ClassItem requestClass){
	}
	
	public void showProgress(String message){
		DialogUtil.showProgressDialog(getActivity(), message);
		// Applies to the dialog just shown, so the user can dismiss it while waiting.
		DialogUtil.setDialogCancelable(true);
	}
	public void hideProgress() {
		DialogUtil.closeProgressDialog();
	}

	/**
	 * The new date is stored even while paused, so the next resume or class change uses it. The
	 * request is sent only when the index is inside the list and the fragment is resumed.
	 */
	public void onEventMainThread(DateChangedEvent event){
		queryDate = event.getDate();
		if(classList.size()>0&&classList.size()>selectedIndex&&isResumed)
		requestData(classList.get(selectedIndex).getId(), queryDate);
	}
	
	/**
	 * Selection goes through the handler and is applied on a later pass of the main looper, while
	 * the request below uses the event's id immediately.
	 */
	public void onEventMainThread(ClassItem event){
		if(event!=null){
			classList = ShareData.getInstance().getClassList();
			Message m= new Message();
			m.what = 100;
			m.arg1 = event.getId();
			if(handler!=null){
				handler.sendMessage(m);
			}
			
			if(isResumed)
			requestData(event.getId(), queryDate);
		}
	}
}
