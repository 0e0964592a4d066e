/*
 * Lists teaching notices (message type 2) with pull-to-refresh at both ends of the list. onCreate
 * first fills the list from the local database cache, showing a progress dialog only when the
 * cache is empty, and then always asks the server for the first page. onGetResult handles command
 * "100105". It sorts the returned notices newest first, then either replaces the list (when
 * loadType is 1) or appends to it. After that it wipes the cached rows for this type and writes
 * the whole in-memory list back. A broadcast receiver for the list-refresh action is registered in
 * onCreate and unregistered in onDestroy.
 */
package cn.teltaren.xxt.msgnotify.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.ArticleSwitchView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教学通知列表
 */
public class JXTeacherMsgNotifyListActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback{

	private LinearLayout noDataLayout;//无数据显示布局 
	Context context;
	private ListView listView=null;
	private PullToRefreshListView refreshListView;
	TeacherMsgNotifyListAdapter notifyAdapter;
	public static ArticleSwitchView articleSwitchView=null;
	/**
	 * loadFromServer uses this to pick the request, and onGetResult uses it to choose between
	 * replacing and appending.
	 */
	int loadType=-1;//-1:未指定;1:刷新;2:加载更多
	/**
	 * Passed to the database queries, the adapter and the server request, so all three work on the
	 * same notice type.
	 */
	int msgType=2;
	private ArrayList<NotifyListBean> notifyBeans = new ArrayList<NotifyListBean>();
    private RelativeLayout createLayout = null;
	private ImageView backButton = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.jx_teacher_msg_notify_list);
			initViews();
			loadLocalData();
			registerRefreshReceiver();
	}
	
	private void initViews() {
		context=this;
		createLayout = (RelativeLayout)findViewById(R.id.teacher_creat_msg_notify_layout);
		createLayout.setOnClickListener(this);
		backButton = (ImageView)findViewById(R.id.teacher_msg_notify_list_back_btn);
		backButton.setOnClickListener(this);
		refreshListView = (PullToRefreshListView)findViewById(R.id.teacher_msg_notify_list_view);
		// BOTH turns on pull-down and pull-up. Both gestures go to MsgRefreshListener.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new MsgRefreshListener(this));
		
		listView = refreshListView.getRefreshableView();
		notifyAdapter = new TeacherMsgNotifyListAdapter(this,notifyBeans,msgType);
		listView.setAdapter(notifyAdapter);
		
		noDataLayout=(LinearLayout)findViewById(R.id.nodata_layout);
		//注册点击事件
		listView.setOnItemClickListener(new MsgItemClickListener(this));
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		//标题返回按钮事件
		if(id == R.id.teacher_msg_notify_list_back_btn){
			finish();
		}else if(id == R.id.teacher_creat_msg_notify_layout){
			Navigator.startActivity(JXTeacherMsgNotifyListActivity.this, PrefKeys.TEACHER_CREATE_NOTIFY);
		}
	}
		/**
		 * 降序排序
		 */
		private class DateDescComparator implements Comparator {
			@Override
			public int compare(Object object1, Object object2) {
				return compareByDt((NotifyListBean) object1, (NotifyListBean) object2);
			}
			/**
			 * Sorts descending by dt. For example, dt 5 against dt 9 returns 1, so 9 is placed
			 * before 5.
			 */
			public int compareByDt(NotifyListBean group1, NotifyListBean group2) {
				// Never returns 0, so equal dt values still get an order.
				return group1.getDt()<group2.getDt()?1: -1;
			}
		}
		
		/**
		 * 加载本地列表对象
		 */
		private void loadLocalData() {
			try {
				List<NotifyListBean> tempList = MsgNoticeDBHelper.getInstance().queryMsgNoticeListBean(msgType);//2表示教学通知
				// Cached rows become visible immediately. The progress dialog appears only when
				// there is nothing cached to show.
				if (tempList != null && tempList.size() > 0) {
					notifyBeans.addAll(tempList);
					LogUtil.d(this, "query data, list size = " + tempList.size());
				} else {
					DialogUtil.showProgressDialog(context, "正在加载...");
					DialogUtil.setDialogCancelable(true);
					LogUtil.d(this, "getMsgNoticeList");
				}
				// The first server request is always a refresh, whether or not cached rows were
				// found.
				loadType=1;
				loadFromServer();
			} catch (SQLException e) {
				LogUtil.d(this, "db err: " + e.toString());
				e.printStackTrace();
			}
		}

		/**
		 * 加载服务器对象
		 */
		final void loadFromServer() {
			if (loadType==2) {
				//加载更多
				if (notifyBeans != null && notifyBeans.size() > 0) {
					// Uses the dt of the last bean as the anchor. After the descending sort, that
					// bean is the oldest one shown.
					MsgNotifyRequestApi.getInstance().GetMsgNotifyList(context, notifyBeans.get(notifyBeans.size() - 1).getDt() , 2, 10 ,msgType ,role.getUserId()+"", "", this);
					LogUtil.d(this, "getData more ");
				} else {
					// With nothing to page from, no request is sent; only the pull-up spinner is
					// stopped.
					refreshListView.onRefreshComplete();
				}

			} else {
				//刷新
				MsgNotifyRequestApi.getInstance().GetMsgNotifyList(context, 0, 1, 10,msgType ,role.getUserId()+"", "", this);
				LogUtil.d(this, "getData refresh ");
			}
		}
		
		
		/**
		 * 更新UI
		 */
		private void updateEmptyView() {
			// The adapter is notified only in the non-empty branch. When the list is empty, only
			// the empty-state layout changes.
			if (notifyBeans == null || notifyBeans.size() == 0) {
				noDataLayout.setVisibility(View.VISIBLE);
			} else {
				noDataLayout.setVisibility(View.GONE);
				notifyAdapter.notifyDataSetChanged();
			}
		}
		
		@Override
		public void onGetResult(String servergetter, String errorCode, JSONObject obj, int status) {
			// The spinner and dialog are stopped before the reply is checked, so they end whatever
			// the outcome.
			refreshListView.onRefreshComplete();
			DialogUtil.closeProgressDialog();
			// Here status 0 means success, unlike the member list screen's callback.
			if (status == 0) {
				try {
					// Assumes obj is non-null whenever status is 0.
					int state = obj.getInt("state");
					if (state != 1) {
						ToastUtil.showToast(context, errorCode + " Error Code:" + state + " " + obj.getString("msg"));
					} else if ("100105".equals(errorCode)){
						NotifyList notifyList = FastJsonUtil.parseObject(obj.toString(),NotifyList.class);
						List<NotifyListBean> tempList = notifyList.getItems();
						if (tempList != null && tempList.size() != 0) {
							//降序排序
							Collections.sort(tempList, new DateDescComparator());
							// Example: 10 rows shown, a refresh returns 10, and 10 rows remain. A
							// load-more that returns 10 then brings the list to 20.
							if (loadType==1) {
								notifyBeans.clear();
							}
							notifyBeans.addAll(tempList);
							// The cached rows for this type are deleted first, then the full
							// displayed list is written back, so the database mirrors what is on
							// screen.
							clearDbCache();
							saveToDb();
						} else {
							LogUtil.d(this, "No beans!");
						}
						// Also runs when the server returned no items, so an empty list still
						// shows the no-data layout.
						updateEmptyView();
					}

				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
				}
			} else {
				ToastUtil.showToast(context, R.string.toast_msg_get_fail);
			}
		}
		
		/**
		 * 插入数据库
		 */
		private void saveToDb() {
			try {
				MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(notifyBeans, msgType);
				LogUtil.d(this, "insert db list size : " + notifyBeans.size());
			} catch (SQLException e) {
				LogUtil.d(this, "insert db err: " + e.toString());
				e.printStackTrace();
			}
		}
		/**
		 * 清理缓存
		 */
		private void clearDbCache(){
			try {
				MsgNoticeDBHelper.getInstance().delAllData(msgType);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Created once with the activity, so the same instance is both registered and
		 * unregistered.
		 */
		private BroadcastReceiver refreshReceiver = new NotifyRefreshReceiver(this);

		private void registerRefreshReceiver() {
			IntentFilter filter = new IntentFilter();
			filter.addAction("cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList");
			this.registerReceiver(refreshReceiver, filter);
		}
		
		private void unregisterRefreshReceiver(){
			this.unregisterReceiver(refreshReceiver);
		}
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Balances the registration done in onCreate.
			unregisterRefreshReceiver();
		}
		
}
