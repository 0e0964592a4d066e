/*
 * Activity for building or editing a class's weekly timetable as a 7-by-10 grid of course ids,
 * where an empty string marks an empty cell. asyncForData requests the course list (command
 * 100304); onGetResult stores it in Utils, then either builds an empty grid or, in edit mode,
 * requests the saved timetable (100303) and shows that instead. initUI then binds the grid
 * adapter, creates the presenter with the same scheduleList, and pages the selectable courses six
 * per GridView through MyThread and MyHandler. Picking a course marks it in list and tells the
 * presenter; grid taps go to presenter.setupSchedule; saving goes through
 * presenter.updateScheduleList and returns in onUpdateSchedle. scheduleList must be set before
 * initUI runs, because the adapter and presenter are both built from it.
 */
package cn.teltaren.xxt.schedule.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.schedule.ScheduleCoursesList;
import cn.teltaren.xxt.bean.schedule.ScheduleCoursesListBean;
import cn.teltaren.xxt.bean.schedule.ScheduleList;
import cn.teltaren.xxt.bean.schedule.ScheduleListBean;
import cn.teltaren.xxt.http.schedule.ScheduleRequestApi;
import cn.teltaren.xxt.schedule.adapter.DividerGridItemDecoration;
import cn.teltaren.xxt.schedule.adapter.SelectScheduleListAdapter;
import cn.teltaren.xxt.schedule.adapter.SetupScheduleRecyclerAdapter;
import cn.teltaren.xxt.schedule.listener.ScheduleItemClickListener;
import cn.teltaren.xxt.schedule.presenter.SetupSchedulePresenterCompl;
import cn.teltaren.xxt.schedule.utils.Utils;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.view.PageControlView;
import cn.teltaren.xxt.view.XxtScrollLayout;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 设置课程表
 */
public class JXSetupScheduleActivity extends BaseActivity implements IJXSetupScheduleView, ResultCallback, View.OnClickListener, ScheduleItemClickListener{
	
	/**
	 * 清空课程表
	 */
	public static final int CLEAN_SCHEDULE = 0 ;
	
	/**
	 * 返回课程表
	 */
	public static final int BACK_SCHEDULE = 1 ;
	
	private XxtScrollLayout mScrollLayout;
	private PageControlView pageControl;
	/**
	 * One map per selectable course, with keys name, type ("true" or "false" as the selection
	 * flag), color and id; the page adapters and the click listener all work on these maps.
	 */
	private List<Map<String, String>> list;
	/**
	 * Kept as a float so the division in handleMessage keeps its fraction before Math.ceil: 13
	 * courses give 13/6.0 = 2.17, which becomes 3 pages.
	 */
	private static final float APP_PAGE_SIZE = 6.0f;
	
	private RecyclerView mRecyclerView;
	
	private Button sumbitBtn; //保存按钮
	private Button cleatSetupBtn; // 清空按钮
	
	/**
	 * Created with the activity, so it posts to the looper of the thread that constructs the
	 * activity.
	 */
	private Handler handler = new Handler();
	
	private DataLoading dataLoad;
	public MyHandler myHandler;
	
	/**
	 * Set from the intent, reset to 0 when the server returns no timetable, and passed to the
	 * presenter when saving.
	 */
	private int type = 0;
	private String classId;
	private String className;
	private String courseId;
	
	private SetupScheduleRecyclerAdapter adapter ;
	
	/**
	 * Seven ScheduleListBean entries of ten course id strings each; this list is handed to both
	 * the grid adapter and the presenter.
	 */
	private ArrayList<ScheduleListBean> scheduleList;
	
	private SetupSchedulePresenterCompl presenter;
	
	private TextView firstSetupTitle; //设置课程表-第一部标题;
	
	/**
	 * Holds one adapter per course page so the click listener can refresh every page after the
	 * selection flags change.
	 */
	private List<SelectScheduleListAdapter> mSelectScheduleListAdapterlist = new ArrayList<SelectScheduleListAdapter>();
	
	
	/**
	 * 找到控件
	 */
	private void findViewById(){
		
		mScrollLayout = (XxtScrollLayout) findViewById(R.id.jx_setup_schedule_courses_list);
		pageControl = (PageControlView) findViewById(R.id.jx_setup_schedule_courses_pageControl);
		
		sumbitBtn = (Button)findViewById(R.id.jx_setup_schedule_btn_submit);
		
		cleatSetupBtn = (Button) findViewById(R.id.jx_setup_schedule_btn_clear);
		
		mRecyclerView = (RecyclerView)findViewById(R.id.jx_setup_schedule_recyclerView);
		
		firstSetupTitle = (TextView) findViewById(R.id.jx_first_setup_schedule_title);
		
	}
	
	@Override
	protected int getLayout() {
		
		return R.layout.jx_setup_schedule_activity;
	}

	@Override
	protected void findWidgets() {
		
		// Calls the private no-argument overload above, not Activity.findViewById(int).
		findViewById();
		Intent intent = getIntent();
		// Defaults to 0, which is create mode, when the extra is absent.
		type = intent.getIntExtra("type", 0);  // 0:创建课程表  1：修改课程表
		classId = intent.getStringExtra("classId");
		courseId = intent.getStringExtra("id");
		className = intent.getStringExtra("className");
	}


	@Override
	protected void initComponent() {
		
		normalTitleBar("修改课程表");

	}

	@Override
	protected void asyncForData() {
		
		// Starts the loading chain; the response arrives in onGetResult with command code 100304.
		ScheduleRequestApi.getInstance().requestScheduleCourses(this, this,
				classId);
		
	}

	@Override
	public void onResume() {

		super.onResume();
	}
	
	/**
	 * 初始化设置课程表数据
	 */
	private void initScheduleList(){
		
		// Replaces scheduleList with a new list rather than clearing it, so any holder of the old
		// list must be given the new one, as the clear dialog does with adapter.setList.
		scheduleList = new ArrayList<ScheduleListBean>();
		for(int i=0;i<7;i++){
			ScheduleListBean bean = new ScheduleListBean();
			ArrayList<String> courseIds = new ArrayList<String>();
			for(int j=0;j<10;j++){
				String s = "";
				courseIds.add(s);
			}
			bean.setCourseIds(courseIds);
			scheduleList.add(bean);
		}
	}
	
	
	
	private void initUI(int loadFlag){
		
		// Only flag 0 builds the screen; any other value does nothing.
		if(loadFlag == 0){
			
			initView();
			
			dataLoad = new DataLoading();
			myHandler = new MyHandler(this,1);
			// The posted runnable fills list and starts a thread that only sends a message back to
			// myHandler, so the course pages are built later in handleMessage, not during this
			// call.
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					
					initToolsData(); //加载数据
					MyThread mt = new MyThread();
					Thread t = new Thread(mt);
					t.start();
					
				}
			});
			
			// Runs straight away, before the posted runnable, so the presenter exists before any
			// course or cell can be tapped.
			presenter = new SetupSchedulePresenterCompl(this,scheduleList);
			
		}
		
	}
	
	/**
	 * 初始化标题
	 */
	private void initTitle(){
		
		// Users of type 1 see the class name when it is non-empty and otherwise keep the existing
		// title; all other users see the create or modify title, chosen by type.
		if(role.getUserType() == 1){
			
			if(className == null){
				
			}else if(className.equals("")){
				
			}else{
				
				title.setText(className);
			}
		}else{
			
			if(type == 0){  //创建课程表
				title.setText(getResources().getString(R.string.creat_schedule_title));
			}else{
				title.setText(getResources().getString(R.string.setup_schedule_title));
			}
		}
		
	}
	
	private void initView(){
		
		initTitle();
		
		if(className != null){
			
			pageControl.bindScrollViewGroup(mScrollLayout);
		}
		
		adapter = new SetupScheduleRecyclerAdapter(this, scheduleList);
		mRecyclerView.setAdapter(adapter);
		
		adapter.setOnItemClickListener(this);
		
		// Each row is screenWidth/7 plus 2 pixels, times ten rows, using integer division: a width
		// of 1080 gives (154+2)*10 = 1560.
		int height = (screenWidth/7+2)*10;
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 7);
		
		mRecyclerView.getLayoutParams().height = height;
		
		mRecyclerView.setLayoutManager(gridLayoutManager);
		 mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this));
		 
		 mRecyclerView.setFocusable(false);
		 
		 sumbitBtn.setOnClickListener(this);
		 cleatSetupBtn.setOnClickListener(this);
		
	}

	@Override
	public void onGetResult(String path,String cmdCode, JSONObject jsonObject, int errorCode) {

		// The dialog is closed before parsing, whatever the outcome.
		closeDialog();
		
		if (null != jsonObject) {
			try {
				// A cmd of -1 or a nonzero errorCode skips all handling; the finally block still
				// dismisses the progress dialog.
				if (jsonObject.getInt("cmd") == -1 || 0 != errorCode) {
				} else if (cmdCode.equals("100304")) { // 获取课程信息
					
					ScheduleCoursesList coursesList = JsonParser.fromJson(jsonObject.toString(), ScheduleCoursesList.class);
					
					if(coursesList != null){
						
						ArrayList<ScheduleCoursesListBean> courses = coursesList.getCourses();
						// With a missing or empty course list nothing more happens: no grid is
						// built and no timetable is requested.
						if(courses != null && courses.size() > 0){
							
							Utils.setScheduleCoursesList(courses); // 课程信息
							
							Utils.initCourcesMap(courses); //课程信息 map
							
							// Create mode builds an empty grid at once; edit mode sends a second
							// request whose response comes back to this method as 100303.
							if(type == 0){
								
								initScheduleList();
								
								initUI(0);
								
							}else{
								
								ScheduleRequestApi.getInstance().requestSchedule(this,
										this,
										classId);
							}
							
						}
					}
				} else if (cmdCode.equals("100303")) { // 获取课程表 
					
					ScheduleList shcduleList = JsonParser.fromJson(jsonObject.toString(), ScheduleList.class);
					
					// A missing or empty timetable falls back to create mode, and type becomes 0
					// so the later save is sent as a creation.
					if(shcduleList == null || shcduleList.getTimetable() == null || shcduleList.getTimetable().size() <= 0){
						
						type = 0;
						initScheduleList(); //创建课程表
						initUI(0);
						
						// Returning from inside the try block still runs the finally block, so the
						// progress dialog is dismissed.
						return;
					}
					
					scheduleList = shcduleList.getTimetable();
					
					// Fills null beans or null id lists before the adapter and presenter receive
					// the list.
					checkScheduleList();
					
					initUI(0);
					
				}
			} catch (JSONException e) {

			} finally {

				ProgressDialogHelper.dismissProgress();
			}

		} else {

			ProgressDialogHelper.dismissProgress();
		}
		
	}

	@Override
	public void back(View view) {
		
		// Cancels this activity's outstanding requests; the activity closes only if the user
		// confirms in the dialog.
		ScheduleRequestApi.getInstance().CancelRequest(this);
		closeDialog();
		
		creatUpdateLeaveStatusDialog(getResources().getString(R.string.setup_schedule_return_tip),BACK_SCHEDULE);
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
		if(keyCode == KeyEvent.KEYCODE_BACK){
			
			ScheduleRequestApi.getInstance().CancelRequest(this);
			closeDialog();
			creatUpdateLeaveStatusDialog(getResources().getString(R.string.setup_schedule_return_tip),BACK_SCHEDULE);
		}
		return false;
	}
	
	/**
	 * 初始化供选择的课程数据
	 */
	private void initToolsData() {
		
		// Reuses a non-empty list by clearing it in place; otherwise a new list is allocated.
		if(list != null && list.size() > 0){
			
			list.clear();
		}else{
			
			list = new ArrayList<Map<String, String>>();
		}
		
		Map<String, String> map;
		
		ArrayList<ScheduleCoursesListBean> coursesList = Utils.getScheduleCoursesList();
		int coursesNumber = 0 ;
		
		if(coursesList != null){
			coursesNumber = coursesList.size();
		}

		for (int i = 0; i < coursesNumber; i++) {
			
			map = new HashMap<String, String>();
			ScheduleCoursesListBean coursesBean = coursesList.get(i);
			// Null course beans are skipped, so list can be shorter than the course list, and page
			// positions count only the kept entries.
			if(coursesBean != null){
				
				map.put("name", coursesBean.getFirstName());
				// Every course starts unselected.
				map.put("type", "false");
				map.put("color", coursesBean.getColor());
				map.put("id", coursesBean.getId());
				list.add(map);
			}
		}
	}
	
	/**
	 * 绑定滚动布局的翻页监听
	 */
	class DataLoading {
		private int count;

		public void bindScrollViewGroup(XxtScrollLayout pageScrollLayout) {
			count = pageScrollLayout.getChildCount();

			pageScrollLayout.setOnScreenChangeListenerDataLoad(new XxtScrollLayout.OnScreenChangeListenerDataLoad() {
				@Override
				public void onScreenChange(int currentIndex) {
				}
			});
		}
	}
	
	/**
	 * 向handler发送数据
	 * 
	 */
	class MyThread implements Runnable{
		
		
		public MyThread() {
			
		}
		
		@Override
		public void run() {
			
			// The message carries only rmsg "1", which is the value handleMessage checks for.
			Message msg=new Message();
			Bundle bd= new Bundle();
			bd.putString("rmsg", "1");
			msg.setData(bd);
			myHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 初始化选择课程表列表
	 */
	class MyHandler extends Handler {
		
		private JXSetupScheduleActivity mmContext;
		
		public MyHandler(Context context,int loadFlag) {

			// The context must be this activity, or the cast fails.
			mmContext = (JXSetupScheduleActivity) context;
			
		}

		public MyHandler(Looper mainLooper) {
			super(mainLooper);
		}

		@Override
		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);
			String rmsg=msg.getData().getString("rmsg");
			
			if ("1".equals(rmsg)) {

				// Zero courses give zero pages; count is then not 1, so the page control stays
				// visible.
				int count = (int) Math.ceil(list.size() / APP_PAGE_SIZE);
				mScrollLayout.removeAllViews();
				for (int i = 0; i < count; i++) {

					GridView appPage = new GridView(mmContext);

					// Each page adapter gets its page index and the whole shared list.
					SelectScheduleListAdapter adapter = new SelectScheduleListAdapter(mmContext, i, list);
					appPage.setAdapter(adapter);
					mSelectScheduleListAdapterlist.add(adapter);
					appPage.setNumColumns(6);

					appPage.setOnItemClickListener(listener);

					mScrollLayout.addView(appPage);
				}
				
				// Binds the page control after all pages are added, so it sees the final number of
				// pages.
				pageControl = (PageControlView) findViewById(R.id.jx_setup_schedule_courses_pageControl);
				
				pageControl.bindScrollViewGroup(mScrollLayout);

				dataLoad.bindScrollViewGroup(mScrollLayout);
				
				handler.sendEmptyMessage(2);
				
				if(count == 1){
					
					pageControl.setVisibility(View.GONE);
				}else{
					
					pageControl.setVisibility(View.VISIBLE);
				}
			}

		}
		
	}
	
	/**
	 * 课程选择的点击事件
	 */
	public AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Takes the list from the clicked view's ViewHolder; position counts within the
			// current page only.
			List<Map<String, String>> list= ((SelectScheduleListAdapter.ViewHolder) view.getTag()).getList();
			Map<String, String> map = list.get(position);
			String type = map.get("type");
			String courseId = map.get("id");
			
			Map<String, String> map2 = null;
			// Toggles the clicked course: an unselected course becomes the presenter's current
			// course and updates the step title, while a selected one clears both.
			if (type.equals("false")) {
				
				map2 = list.get(position);
				if (null != map2) {
				
					map2.put("type", "true");
					adapter.setModifyStatus(true);
					presenter.setCource(courseId);
					updateFirstStepUI(courseId);
				}

			}else{
				
				map2 = list.get(position);
				if (null != map2) {
					
					map2.put("type", "false");
					adapter.setModifyStatus(false);
					presenter.setCource("");
					updateFirstStepUI("");
				}
			
			}
			
			// Converts the page position to an index in the whole list, assuming six courses per
			// page: screen 2, position 3 gives 3 + 2*6 = 15.
			int positionItem = position;
			if(mScrollLayout.getCurScreen() > 0){
				
				positionItem = position + mScrollLayout.getCurScreen()*6;
			}
			JXSetupScheduleActivity.this.list.set(positionItem,map2);
			
			int listSize = JXSetupScheduleActivity.this.list.size();
			
			// Clears the flag on every other entry, so after any click at most one course is
			// selected.
			for(int i=0;i<listSize;i++){
				
				if(i != positionItem){
					
					JXSetupScheduleActivity.this.list.get(i).put("type", "false");
				}
			}
			
			// Every page is refreshed because the course that was selected before may sit on
			// another page.
			for(SelectScheduleListAdapter mAdapter : mSelectScheduleListAdapterlist){
				
				mAdapter.notifyDataSetChanged();
			}

			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onClick(View v) {
		
		int id = v.getId();
		if(R.id.jx_setup_schedule_btn_submit == id){
			
			showDialog("正在保存课程表....");
			
			// The presenter performs the save and reports back through onUpdateSchedle.
			presenter.updateScheduleList(this, type, classId,courseId);
			
		}else if(R.id.jx_setup_schedule_btn_clear == id){
			
			creatUpdateLeaveStatusDialog(getResources().getString(R.string.setup_schedule_clean_tip),CLEAN_SCHEDULE);
		}
		
	}
	
	/**
	 * 清空课程表或返回的确认对话框
	 */
	private void creatUpdateLeaveStatusDialog(String msg,final int tag) {

		// Tag CLEAN_SCHEDULE (0) resets the grid and keeps the activity open; any other tag closes
		// the activity.
		DialogHelper.showUpdateDialog(2, this, "", msg, "确定",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if(tag == 0){
							
							initScheduleList();
							presenter.clearSchedule();
							// initScheduleList has just replaced the list reference, so the
							// adapter is pointed at the new, empty grid.
							adapter.setList(scheduleList);
							adapter.notifyDataSetChanged();
							
							DialogHelper.dismissCurrent();
						}else{
							
							DialogHelper.dismissCurrent();
							JXSetupScheduleActivity.this.finish();
						}
						
						
					}
				}, "取消");

	}

	@Override
	public void onGetCoursesList(int loadFlag) { // 获取到課程標籤
		
		initUI(loadFlag);
	}

	@Override
	public void updateSchedleAdapter(ArrayList<ScheduleListBean> list) { //更新列表数据 
		
		// Called by the presenter to push the changed grid into the adapter.
		adapter.setList(list);
		
	}

	@Override
	public void onUpdateSchedle(int updateResult,String courseId) { // 更新课程表:    1-success   0-failed
		
		closeDialog();
		
		// Only 1 counts as success; any other value shows the failure toast.
		if(updateResult == 1){   // 更新成功
			
			ToastUtil.showToast(this, "更新课程表成功");
			
			Intent intent = new Intent(this,JXScheduleDetailActivity.class);
			intent.putExtra("classId", classId);
			intent.putExtra("courseId", courseId);  //周课程id
			intent.putExtra("className", className);
			intent.putExtra("from_type", 2);
			
			// The same intent is posted on the EventBus before it starts the detail screen, and
			// the ids are also kept in static Utils fields.
			EventBus.getDefault().post(intent);
			
			Utils.classId = classId;
			Utils.courseId = courseId;
			
			startActivity(intent);
			this.finish();
			
		}else{  // 更新失败
			ToastUtil.showToast(this, "更新课程表失败");
		}
		
	}
	
	/**
	 * Fixes only null beans and null id lists, giving them ten empty strings; it keeps the number
	 * of entries and the length of any existing id list as the server sent them.
	 */
	private void checkScheduleList(){
		
		int size = scheduleList.size();
		for(int i=0;i<size;i++){
			
			ScheduleListBean schedleListBean = scheduleList.get(i);
			if(schedleListBean == null || schedleListBean.getCourseIds() == null){
				if(schedleListBean == null){
					schedleListBean = new ScheduleListBean();
				}
				ArrayList<String> courseIds = new ArrayList<String>();
				for(int j=0;j<10;j++){
					String s = "";
					courseIds.add(s);
				}
				schedleListBean.setCourseIds(courseIds);
			}
			// Needed because a null entry was replaced by a new bean, which must go back into the
			// list.
			scheduleList.set(i, schedleListBean);
		}
	}
	
	/**
	 * 更新"第一步"ui界面显示
	 */
	private void updateFirstStepUI(String courseId){
		
		// A null or empty id shows the default step-one text.
		if(courseId == null || courseId.equals("")){
			firstSetupTitle.setText(getResources().getString(R.string.setup_schedule_step_one));
			return;
		}
		
		HashMap<String, ScheduleCoursesListBean> courcesMap = Utils.getCourcesMap();
		if(courcesMap != null){
			
			ScheduleCoursesListBean scheduleCoourcesListBean = courcesMap.get(courseId);
			if(scheduleCoourcesListBean != null && scheduleCoourcesListBean.getName() != null && !scheduleCoourcesListBean.getName().equals("")){
				
				String text =  String.format(firstStepFromat, scheduleCoourcesListBean.getName());
				
				ForegroundColorSpan span = new ForegroundColorSpan(
						mContext.getResources().getColor(R.color.app_theme_color1));  
				SpannableStringBuilder ssb = new SpannableStringBuilder(text);  
				// 12 is the length of the format's prefix before %s, so the color span covers
				// exactly the course name: a two-character name is colored from index 12 to 14.
				ssb.setSpan(span, 12, scheduleCoourcesListBean.getName().length()+12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); 
				
				firstSetupTitle.setText(ssb);
				
			}else{
				firstSetupTitle.setText(getResources().getString(R.string.setup_schedule_step_one));
			}
			
		}else{
			
			firstSetupTitle.setText(getResources().getString(R.string.setup_schedule_step_one));
		}
	}
	
	/**
	 * The prefix before %s is 12 characters long, and the span offset in updateFirstStepUI depends
	 * on that length.
	 */
	String firstStepFromat = "步骤一:当前选择是:  %s";

	@Override
	public void onItemClick(View view, int position) {
		
		// Grid cell taps are passed on to the presenter with the view and its position in the
		// 7-column grid.
		presenter.setupSchedule(view, position);
		
	}
	
}
