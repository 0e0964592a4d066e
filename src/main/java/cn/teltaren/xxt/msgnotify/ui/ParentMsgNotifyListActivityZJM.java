/*
 * Shows a parent's received notices in a pull-to-refresh list. On create, a background task reads
 * the notices cached on the device and hands them to the main-thread handler, which shows them and
 * then asks the server for the first page. Pull down reloads that page, pull up asks for the page
 * after the last row's dt, and confirming a date in the date picker restarts the list from that
 * date. Each server page is sorted newest first, merged into notifyList according to loadMode,
 * written back to the cache and marked read. The shared loadMode field must be set before
 * requestNotifyList is called, because handleNotifyList reads it when the result arrives.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.widget.DatePickerDialog;
import async.task.BackgroundTask;
import async.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentMsgNotifyListActivityZJM extends XXTBaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,ResultCallback,
DatePickerDialog.OnDatePickerOperationListener{
	
	private Bundle extras;
	private Intent intent;
	private ImageView backButton;
	private ImageView historyButton;
	private LinearLayout replyLayout;
	TeacherMsgNotifyListAdapter adapter;
	private PullToRefreshListView refreshListView;
	private ListView listView;  
	/**
	 * This is the adapter's backing list, handed over by reference, so it is only changed in place
	 * (clear, addAll) and followed by notifyDataSetChanged.
	 */
	ArrayList<NotifyListBean> notifyList = new ArrayList<NotifyListBean>();
	/**
	 * It starts at 0, which requestNotifyList treats like 1, because any value other than 2 asks
	 * for the first page.
	 */
	int loadMode=0;//1: reload from the start, 2: load more after the last item
    private  String teacherIdKey="teacherid";
    
    private int pageCount = 0;
    /**
     * Holds "0" until a date is picked, then the picked time as a decimal string; it is sent with
     * every list request and parsed back with Long.parseLong for the hint.
     */
    private String queryDate = "0"; 
	/**
	 * Built while the activity is constructed, so it is bound to that thread's looper; the
	 * background tasks post to it whenever views must change.
	 */
	Handler handler =new NotifyHandler(this);  
	
	private TextView headerText;
	private TextView senderText;
	private View shareView;
	private static final byte FLAG_ONE=0x01;
	private View noDataView;
	private DatePickerDialog datePickerDialog;
	private TextView hintText;
	
	@SuppressLint("ResourceAsColor") 
	@Override  
	protected void onCreate(Bundle savedInstanceState) {  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_msg_notify_list);
		this.mContext = this;
		// Data and views are set up before the query starts, because the handler message that the
		// query posts uses adapter and refreshListView.
		initData();
		initViews();
		queryMsgNotice();
	}  
	
	@Override
	public void onResume(){
		super.onResume();
		// Redraws rows on return, since onItemClick sets isRead on a bean in place.
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
	}

	private void initData(){
		intent = this.getIntent();
		extras = intent.getExtras();
	}
	
	private void initViews(){
		backButton = (ImageView)findViewById(R.id.parent_msg_notify_list_back_btn);
		backButton.setOnClickListener(this);
		
		historyButton = (ImageView)findViewById(R.id.parent_msg_notify_list_right_imageview);
		historyButton.setImageResource(R.drawable.msgnotify_history);
		
		shareView = findViewById(R.id.parent_msg_notify_list_share);
		shareView.setOnClickListener(this);
		
		senderText = (TextView)findViewById(R.id.parent_msg_notify_sender_text_view);
		replyLayout = (LinearLayout)findViewById(R.id.msg_notify_my_reply_edit_layout); 
		
		refreshListView = (PullToRefreshListView)findViewById(R.id.parent_msg_notify_refresh_id); 
		// Both pull directions are enabled; RefreshListener maps them to loadMode 1 and 2.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new RefreshListener(this));
		
		listView = refreshListView.getRefreshableView();  
        adapter = new TeacherMsgNotifyListAdapter(this,notifyList,FLAG_ONE);
        
        listView.setAdapter(adapter); 
        listView.setOnItemClickListener(this); 
        
        // The empty view is inflated without a parent and then added to the list's parent so
        // setEmptyView can show it; of its two views only nodata_view1 stays visible.
        View vv = LayoutInflater.from(mContext).inflate(R.layout.teacher_msg_notify_no_list, null);
		vv.findViewById(R.id.nodata_view).setVisibility(View.GONE);
		noDataView = vv.findViewById(R.id.nodata_view1);
		noDataView.setVisibility(View.VISIBLE);
		hintText = (TextView)vv.findViewById(R.id.nodata_text1);
		// This default hint is replaced by a month-based one in onDatePickerRightClick.
		String hint = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd),"\u6700\u8fd1");
		hintText.setText(hint);
		((ViewGroup) listView.getParent()).addView(vv);
		listView.setEmptyView(vv);
		
		datePickerDialog = new DatePickerDialog(this,2);
		datePickerDialog.setOperationListener(this);
		
	}
	
	
	private void queryMsgNotice(){
		QueryMsgNoticeTask queryMsgNoticeTask = new QueryMsgNoticeTask(this,"queryMsgNoticeTask");
		TaskExecutor.getInstance().execute(queryMsgNoticeTask);
		// The dialog closes in NotifyHandler when the cache is non-empty, otherwise in
		// onGetResult.
		DialogUtil.showProgressDialog(mContext, "\u6b63\u5728\u52a0\u8f7d...");
	}
	
	final void requestNotifyList(){
		// Mode 2 pages from the last row, passing its dt and 2; any other mode asks with dt 0 and
		// 1 for the newest page.
		if (loadMode == 2){
			if (notifyList != null && notifyList.size() > 0) {
				MsgNotifyRequestApi.getInstance().GetMsgNotifyList(this,notifyList.get(notifyList.size() - 1).getDt(),
						2,10,1,null,queryDate,this);
            }else {
            	// With no rows there is nothing to page from and no request is made, so the
            	// spinner is stopped here or it would keep turning.
            	refreshListView.onRefreshComplete();
			}
		}else{
			MsgNotifyRequestApi.getInstance().GetMsgNotifyList(this,0,1,10,1,null,queryDate,this);
		}
	}
	
	
	private void saveNotifyToDb(List<NotifyListBean> mList){
		InsertMsgNotifyTask insertMsgNotifyTask = new InsertMsgNotifyTask(this,"insertMsgNotifyData2DB",mList);
		TaskExecutor.getInstance().execute(insertMsgNotifyTask);
	}
	
	@Override
	public void onGetResult(String userTag, String methodType,JSONObject result, int status) {
		// Closing the spinner, dialog and reply layout first makes every outcome, failures
		// included, end the loading state.
		refreshListView.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		replyLayout.setVisibility(View.GONE);
		// A non-zero status means the request itself failed, so only the generic failure toast is
		// shown.
		if (status == 0) {
			try {
				// A missing "state" or "msg" throws JSONException, which lands in the catch below
				// and shows the failure toast.
				int state = result.getInt("state");
				switch (state) {
				// State 4 is dropped silently; state 1 is success; any other state shows the
				// server's msg text.
				case 4:
					break;
				case 1:
					// Only method type "100105" is parsed; other successful responses change
					// nothing beyond the loading state.
					if("100105".equals(methodType)){
						NotifyList getlist = FastJsonUtil.parseObject(result.toString(), NotifyList.class);
					 	List<NotifyListBean> mList = getlist.getItems();
						// An empty page leaves notifyList untouched, so on a pull-down the old
						// rows stay.
						if (mList == null || mList.size() == 0) {
							LogUtil.i(this,"No beans!");
						}else {
							handleNotifyList(mList); 
						}
					}
					break;
				default:
					ToastUtil.showToast(mContext, result.getString("msg"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
			}
		} else {
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}
	}
	
	private void handleNotifyList(List<NotifyListBean> mList){
		// For example, a page with dts 3, 8 after rows 9, 7 becomes 8, 3; with loadMode 1 the list
		// is replaced by 8, 3, with loadMode 2 it grows to 9, 7, 8, 3.
		Collections.sort(mList,new DtDescComparator());
		if(loadMode == 1){  
			notifyList.clear();
		}
		notifyList.addAll(mList);  
		adapter.notifyDataSetChanged();
		// The whole list is saved, not just the page, because the insert task deletes all cached
		// rows of type 1 first.
		saveNotifyToDb(notifyList);
		//setRead
		BackgroundTask setReadTask = new SetReadTask(this,"setReadTask");
		// Only the newly fetched page is passed, so only those notices are marked read.
		setReadTask.setParameter(mList);
		TaskExecutor.getInstance().execute(setReadTask);
	}
	
	/**
	 * Same merge as handleNotifyList, but the unread count for type 4 is zeroed in one step
	 * instead of marking each notice read.
	 */
	private void updateNotifyList(List<NotifyListBean> mList){
		BackgroundTask unread = new UpdateUnReadSumTask(this,"updateUnReadSumMsg3Task");
		TaskExecutor.getInstance().execute(unread);
		
		Collections.sort(mList,new DtDescComparator());
		if(loadMode == 1){  
			notifyList.clear();
		}
		notifyList.addAll(mList);
		adapter.notifyDataSetChanged();
		saveNotifyToDb(notifyList);
	}
	
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.parent_msg_notify_list_back_btn) {
			// Cancels any request in flight and closes spinner and dialog before the screen
			// finishes.
			MsgNotifyRequestApi.getInstance().CancelRequest(this);
			refreshListView.onRefreshComplete();
			DialogUtil.closeProgressDialog();
			finish();
		} else if (id == R.id.parent_msg_notify_list_share) {
			datePickerDialog.show();
		}
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				// Back first hides a visible reply layout and consumes the key; otherwise it
				// cancels loading and falls through to the default back handling.
				if (replyLayout.getVisibility() == View.VISIBLE) {
					replyLayout.setVisibility(View.GONE);
					return true;
				}else{
					MsgNotifyRequestApi.getInstance().CancelRequest(this);
					refreshListView.onRefreshComplete();
					DialogUtil.closeProgressDialog();
				}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions are taken as one past notifyList indices, so position 1 maps to index 0.
		NotifyListBean notifyListBean = notifyList.get(position-1);
		if(notifyListBean!=null){
			// The notice is marked read in memory and in TrackPointDBHelper before the detail
			// opens; a failed mark is only logged.
			notifyListBean.setIsRead(1);
			try {
				TrackPointDBHelper.getInstance(mContext).markRead(4, notifyListBean.getMsgId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			Intent mIntent = new Intent();
			mIntent.setClass(mContext, TeacherMsgNotifyDetailActivity.class);
			mIntent.putExtra("java_bean", notifyListBean);
			mIntent.putExtra("msgNotifyType", 1);
			// Request code 1 is the one onActivityResult reloads on.
			startActivityForResult(mIntent, 1);
		}
	}
	
	@Override
	public void onDatePickerLeftClick() {
	    datePickerDialog.dismiss();
	}
	
	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// The picked time replaces queryDate, and loadMode 1 plus clearing the list makes the new
		// date's first page replace everything; the hint switches to that month.
		queryDate = datePickerDialog.getDatePickTime()+"";
		loadMode = 1;
		notifyList.clear();
		String hint = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd),DateUtil.getMonth(Long.parseLong(queryDate)));
		hintText.setText(hint);
		adapter.notifyDataSetChanged();
		DialogUtil.showProgressDialog(this, "\u6b63\u5728\u52a0\u8f7d...");
		requestNotifyList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A RESULT_OK from the detail screen (request 1) reloads the first page so changes made
		// there show up.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 1:
				loadMode=1;
				requestNotifyList();
				break;
			}
		}
	}
	/**
	 * Comparator that sorts by dt in descending order.
	 */
	private class DtDescComparator implements Comparator<Object>{
		/**
		 * The comparator is typed on Object, so both sides are cast; it is only used on lists of
		 * NotifyListBean.
		 */
		public int compare(Object lhs, Object rhs) {
			return compareDt((NotifyListBean)lhs, (NotifyListBean)rhs);
		}
		public int compareDt(NotifyListBean lhs, NotifyListBean rhs) {
			long lhsDt = lhs.getDt();
			long rhsDt = rhs.getDt();
			// Returns 1 when lhs is older, so newer items come first: dts 5, 9, 7 sort to 9, 7, 5.
			return (lhsDt<rhsDt)?1:(lhsDt==rhsDt?0:-1);
		}
	}

	/** The cached list (what 1) is shown, then the first page asked for; what 2 redraws the rows marked read. */
	static class NotifyHandler extends Handler {
		private final ParentMsgNotifyListActivityZJM activity;

		NotifyHandler(ParentMsgNotifyListActivityZJM activity) {
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<NotifyListBean> cached = (List<NotifyListBean>) msg.obj;
				// An empty or failed cache read leaves the list and the dialog as they are; the
				// server request still goes out and its result closes the dialog.
				if (cached != null && cached.size() > 0) {
					activity.notifyList.clear();
					activity.notifyList.addAll(cached);
					DialogUtil.closeProgressDialog();
				}
				activity.adapter.notifyDataSetChanged();
				// Mode 1 makes the server's first page replace the cached rows instead of being
				// appended after them.
				activity.loadMode = 1;
				activity.requestNotifyList();
			} else if (msg.what == 2) {
				activity.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Pull down: the first page again; pull up: the page after the last row. */
	static class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final ParentMsgNotifyListActivityZJM activity;

		RefreshListener(ParentMsgNotifyListActivityZJM activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 1;
			activity.requestNotifyList();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadMode = 2;
			activity.requestNotifyList();
		}
	}

	/** Reads the received notices kept on the device (type 1). */
	static class QueryMsgNoticeTask extends BackgroundTask {
		private final ParentMsgNotifyListActivityZJM activity;

		QueryMsgNoticeTask(ParentMsgNotifyListActivityZJM activity, String name) {
			super(name);
			this.activity = activity;
		}

		@Override
		public void doTask(Object parameter) {
			List<NotifyListBean> cached = null;
			try {
				// On an exception cached stays null, and the message below is still sent so the
				// server request is not skipped.
				cached = MsgNoticeDBHelper.getInstance().queryMsgNoticeListBean(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The result goes through the handler because the list and adapter may only be changed
			// on the main thread.
			activity.handler.obtainMessage(1, cached).sendToTarget();
		}
	}

	/** Keeps the list on the device in place of what was kept before. */
	static class InsertMsgNotifyTask extends BackgroundTask {
		private final List<NotifyListBean> list;

		InsertMsgNotifyTask(ParentMsgNotifyListActivityZJM activity, String name, List<NotifyListBean> list) {
			super(name);
			// Copied on the calling thread so later clear or addAll on notifyList cannot change
			// what gets written.
			this.list = new ArrayList<NotifyListBean>(list);
		}

		@Override
		public void doTask(Object parameter) {
			try {
				// Old type-1 rows are removed first, so the cache ends up holding exactly this
				// list.
				MsgNoticeDBHelper.getInstance().delAllData(1);
				MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(list, 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Marks the notices of a page read (unread type 4), then redraws the rows. */
	static class SetReadTask extends BackgroundTask {
		private final ParentMsgNotifyListActivityZJM activity;

		SetReadTask(ParentMsgNotifyListActivityZJM activity, String name) {
			super(name);
			this.activity = activity;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doTask(Object parameter) {
			try {
				// An exception stops marking the remaining notices, but the redraw message below
				// is still sent.
				for (NotifyListBean bean : (List<NotifyListBean>) parameter) {
					TrackPointDBHelper.getInstance(activity).markRead(4, bean.getMsgId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The redraw runs on the main thread and shows the rows marked read.
			activity.handler.sendEmptyMessage(2);
		}
	}

	/** Clears the unread count of the notices (type 4). */
	static class UpdateUnReadSumTask extends BackgroundTask {
		private final ParentMsgNotifyListActivityZJM activity;

		UpdateUnReadSumTask(ParentMsgNotifyListActivityZJM activity, String name) {
			super(name);
			this.activity = activity;
		}

		@Override
		public void doTask(Object parameter) {
			try {
				// One call clears the count for the whole type, whatever notices it covers.
				TrackPointDBHelper.getInstance(activity).setUnReadCountToZeroByType(4);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
