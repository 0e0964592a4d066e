/*
 * Shows a parent's list of message notifications in a pull-to-refresh list. It fills the list from
 * the local database first, then asks the server for a fresh page. Server replies reach
 * onGetResult, which sorts each page newest first, then either replaces notifyList or appends to
 * it depending on loadMode, and rewrites the cache. Set loadMode before calling requestNotifyList:
 * 2 asks for the page older than the last loaded item, and any other value asks from the start. A
 * date picker sets queryDate and reloads, and a broadcast receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package cn.teltaren.xxt.msgnotify.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.Mode;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.widget.DatePickerDialog;
import cn.teltaren.xxt.widget.DatePickerDialog.OnDatePickerOperationListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor")
public class ParentMsgNotifyListActivityGD extends XXTBaseActivity implements OnClickListener,
		OnItemClickListener, ResultCallback,OnDatePickerOperationListener {
	

	private PullToRefreshListView pullListView;

	private ListView listView;

	private View emptyHeaderView;
	private TeacherMsgNotifyListAdapter adapter;
	
	private Intent intent;

	private Bundle intentExtras;

	private View shareButton;
	
	private ImageView rightImageView;

	private TextView hintText;

	private LinearLayout replyEditLayout;

	private TextView senderTextView;

	private ImageView backButton;
	
	private ArrayList<NotifyListBean> notifyList = new ArrayList<NotifyListBean>();

	/**
	 * Read by both requestNotifyList and onGetResult: 1 makes the next result replace the list,
	 * and 2 makes it append after the oldest loaded item.
	 */
	int loadMode = 0;// 0:N/A, 1:Refresh, 2:Load More
	
	private String teacherIdKey = "teacherid";
	
	private DatePickerDialog datePickerDialog;

	private int page = 0;
	
	private TextView noDataText;
	
	/**
	 * Stays "0" until a date is picked and is sent unchanged with every request; after a pick it
	 * holds the picker time as a decimal string.
	 */
	private String queryDate = "0";
	
	/**
	 * Checked and cleared only in onResume, which then sends a refresh request.
	 */
	Boolean needRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.parent_msg_notify_list);
		mContext = this;
		readIntent();
		// initViews must run before loadLocalData, because loadLocalData calls refreshEmptyState,
		// which uses listView and adapter.
		initViews();
		loadLocalData();
		
		registerRefreshReceiver();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume resets loadMode to 1, so the next result replaces the list rather than
		// appending, even when no request is sent here.
		loadMode = 1;
		
		if (needRefresh) {
			requestNotifyList();
			needRefresh = false;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterRefreshReceiver();
	}

	private void readIntent() {
		intent = getIntent();
		intentExtras = intent.getExtras();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.parent_msg_notify_list_back_btn);
		backButton.setOnClickListener(this);

		rightImageView = (ImageView) findViewById(R.id.parent_msg_notify_list_right_imageview);
		rightImageView.setImageResource(R.drawable.msgnotify_history);

		shareButton = findViewById(R.id.parent_msg_notify_list_share);
		shareButton.setOnClickListener(this);

		senderTextView = (TextView) findViewById(R.id.parent_msg_notify_sender_text_view);

		// With sharing disabled for these package names, the date picker can't open, so queryDate
		// stays "0".
		if ("cn.qtong.xxt.shandong".equals(pkName) || "cn.teltaren.xxt.hebei".equals(pkName)){
			shareButton.setEnabled(false);
		}
		
		replyEditLayout = (LinearLayout) findViewById(R.id.msg_notify_my_reply_edit_layout);

		pullListView = (PullToRefreshListView) findViewById(R.id.parent_msg_notify_refresh_id);
		pullListView.setMode(Mode.BOTH);
		pullListView.setOnRefreshListener(new NotifyRefreshListener(this));

		listView = pullListView.getRefreshableView();
		adapter = new TeacherMsgNotifyListAdapter(this, notifyList,1);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// Inflated once and reused; refreshEmptyState adds it as a header or removes it as the
		// list empties or fills.
		emptyHeaderView = LayoutInflater.from(mContext).inflate(R.layout.teacher_msg_notify_no_list, null);
		noDataText = (TextView) emptyHeaderView.findViewById(R.id.nodata_text);
		String hint = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd),"最近");
		noDataText.setText(hint);
		
		datePickerDialog = new DatePickerDialog(this, 2);
		datePickerDialog.setOperationListener(this);
	
	}

	private void loadLocalData() {
		try {

			// Cached rows are shown at once, and a progress dialog appears only when the cache is
			// empty; either way a refresh request follows.
			List<NotifyListBean> list = MsgNoticeDBHelper.getInstance().queryMsgNoticeListBean(1);
			if (list != null && list.size() > 0) {
				notifyList.addAll(list);
				LogUtil.d(this, "query data, list size = " + list.size());
			} else {
				DialogUtil.showProgressDialog(mContext, "正在加载...");
				DialogUtil.setDialogCancelable(true);
				LogUtil.d(this, "getMsgNoticeList");
			}
			refreshEmptyState();
			loadMode = 1;
			requestNotifyList();
		} catch (SQLException e) {
			LogUtil.d(this, "db err: " + e.toString());
			e.printStackTrace();
		}
	}

	final void requestNotifyList() {
		if (loadMode == 2) {
			// In load-more mode with nothing loaded there is no cursor, so no request is sent and
			// only the pull indicator is closed.
			if (notifyList != null && notifyList.size() > 0) {
				// Because each page is sorted newest first, the last item's dt is the oldest
				// loaded time and serves as the cursor for the next page.
				MsgNotifyRequestApi.getInstance().GetMsgNotifyList(mContext, 
						notifyList.get(notifyList.size() - 1).getDt(), 2, 10,
						1,null, queryDate,this);
			} else {
				pullListView.onRefreshComplete();
			}
		} else {
			MsgNotifyRequestApi.getInstance().GetMsgNotifyList(mContext, 0, 1, 10,1,null,queryDate, this);
		}
	}

	private void saveListToDb() {
		try {
			MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(notifyList, 1);
			LogUtil.d(this, "insert db list size : " + notifyList.size());
		} catch (SQLException e) {
			LogUtil.d(this, "insert db err: " + e.toString());
			e.printStackTrace();
		}
	}

	private void clearDb() {
		try {
			// Runs just before saveListToDb, so the cache is rewritten from the whole current
			// notifyList instead of from the latest page alone.
			MsgNoticeDBHelper.getInstance().delAllData(1);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void refreshEmptyState() {
		if (notifyList != null && notifyList.size() != 0) {
			// The code treats one header as the list's own baseline. Example: an empty list has 1
			// header, so the empty header is added and the list is disabled (count 2); once items
			// arrive, 2 > 1, so it is removed.
			if (listView.getHeaderViewsCount() > 1) {
				listView.removeHeaderView(emptyHeaderView);
				listView.setEnabled(true);
			}
		} else {
			if (listView.getHeaderViewsCount() == 1) {
				listView.addHeaderView(emptyHeaderView);
				listView.setEnabled(false);
			}
		}
		// Called after every change to notifyList, so the adapter, which shares this list,
		// redraws.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onGetResult(String apiTag, String jsonKey, JSONObject jsonObject, int code) {

		// Done before checking the result, so the spinner and dialog close on success, failure and
		// JSON errors alike.
		pullListView.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		replyEditLayout.setVisibility(View.GONE);
		if (code == 0) {
			try {
				int state = jsonObject.getInt("state");
				switch (state) {
				case 1:
					// Only replies for this key are parsed; state 4 is ignored silently, and any
					// other state shows the server's msg text.
					if ("100105".equals(jsonKey)) {
						
						NotifyList notifyListBeans = FastJsonUtil.parseObject(
								jsonObject.toString(), NotifyList.class);
						
						List<NotifyListBean> list = notifyListBeans.getItems();
						// An empty page leaves notifyList and the cache untouched, even in refresh
						// mode.
						if (list != null && list.size() != 0) {
							try {
								TrackPointDBHelper.getInstance(mContext).setUnReadCountToZeroByType(4);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							// Sorts only this page; pages are appended in arrival order without
							// re-sorting the whole list.
							Collections.sort(list, new DtDescComparator());

							if (loadMode == 1) {
								notifyList.clear();
							}

							notifyList.addAll(list);

							refreshEmptyState();
							clearDb();
							saveListToDb();
						} else {
							LogUtil.i(this, "No beans!");
						}
					}
					break;
				case 4:
					break;
				default:
					ToastUtil.showToast(mContext, jsonObject.getString("msg"));
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext,
						R.string.toast_msg_get_fail);
			}
		} else {
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
		}

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.parent_msg_notify_list_back_btn) {
			finish();
		}else if (id == R.id.parent_msg_notify_list_share){
			datePickerDialog.show();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first hides an open reply layout and consumes the key; only a second press
			// reaches the default handling.
			if (replyEditLayout.getVisibility() == View.VISIBLE) {
				replyEditLayout.setVisibility(View.GONE);
				return true;
			}
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// ListView positions count the header, so the first row arrives as position 1 and maps to
		// index 0. While the empty header shows, the list is disabled and no clicks arrive.
		NotifyListBean bean = notifyList.get(position - 1);
		if (bean != null) {
			Intent intent = new Intent();
			intent.setClass(mContext, TeacherMsgNotifyDetailActivity.class);
			intent.putExtra("java_bean", bean);
			intent.putExtra("msgNotifyType", 1);
			mContext.startActivity(intent);

		}
	}

	/**
	 * @ClassName: DtDescComparator
	 * @Description: sort 降序
	 */
	private class DtDescComparator implements Comparator {
		public int compare(Object r1, Object r2) {
			return compareDt((NotifyListBean) r1, (NotifyListBean) r2);
		}

		public int compareDt(NotifyListBean r1, NotifyListBean r2) {
			long dt1 = r1.getDt();
			long dt2 = r2.getDt();
			// Larger dt sorts first, so the order is newest first. Equal values return -1, never
			// 0.
			return (dt1 < dt2 ? 1 : -1);
		}
	}

	@Override
	public void onDatePickerLeftClick() {
		datePickerDialog.dismiss();
	}

	@Override
	public void onDatePickerRightClick() {
		datePickerDialog.dismiss();
		// Parsed back with Long.parseLong below to build the month hint.
		queryDate = datePickerDialog.getDatePickTime()+"";
		loadMode = 1;
		// Clearing before the request makes refreshEmptyState show the empty header with the
		// picked month's hint; it stays if the result has no items.
		notifyList.clear();
		
		String hint = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd),DateUtil.getMonth(Long.parseLong(queryDate)));
		noDataText.setText(hint);
		
		refreshEmptyState();
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		requestNotifyList();
		
	}
	
	private void registerRefreshReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList");
		registerReceiver(refreshReceiver, filter);
	}

	private void unregisterRefreshReceiver() {
		unregisterReceiver(refreshReceiver);
	}
	
	/**
	 * Field initializers run before onCreate, so the receiver already exists when
	 * registerRefreshReceiver uses it.
	 */
	private BroadcastReceiver refreshReceiver = new NotifyRefreshReceiver2(ParentMsgNotifyListActivityGD.this);
	
}
