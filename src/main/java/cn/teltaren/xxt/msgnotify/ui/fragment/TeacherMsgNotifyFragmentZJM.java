/*
 * Shows a teacher's received notices (notifyType 1) or sent notices (any other type) in a
 * pull-to-refresh list with a tap-to-open detail and a long-press copy dialog. onCreate builds the
 * views once and starts a background read of the notices kept on the device. NotifyHandler shows
 * that cached list, then asks the server for the first page. onGetResult sorts each returned page
 * newest first and either replaces the list (loadType 1) or appends to it (loadType 2), then
 * writes the whole list back to the database. notifyList is shared with the adapter, and loadType
 * must be set before each request because the response handler reads it to choose between
 * replacing and appending.
 */
package cn.teltaren.xxt.msgnotify.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshListView;
import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.NotifyList;
import cn.teltaren.xxt.bean.NotifyListBean;
import cn.teltaren.xxt.bean.NotifyMyHuiFuBean;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.db.MsgNoticeDBHelper;
import cn.teltaren.xxt.db.TrackPointDBHelper;
import cn.teltaren.xxt.http.notice.MsgNotifyRequestApi;
import cn.teltaren.xxt.msgnotify.adapter.TeacherMsgNotifyListAdapter;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyDetailActivity;
import cn.teltaren.xxt.msgnotify.ui.TeacherMsgNotifyListActivityZJM;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.XXTBaseFragment;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.xxt.util.RouteConstants;
import async.task.BackgroundTask;
import async.task.TaskExecutor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The class has a constructor that takes an argument, but the type passed there is not stored in a
 * Bundle, so a fragment re-created through the no-arg constructor falls back to the received tab.
 */
@SuppressLint("ValidFragment")
public class TeacherMsgNotifyFragmentZJM extends XXTBaseFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		ResultCallback {
	private static final int REQUEST_CODE = 1;
	private PullToRefreshListView refreshListView;
	private ListView listView = null;
	/**1: 刷新; 2: 加载更多*/
	int loadType = -1;
	/**1: 已收; 其他: 已发*/
	int notifyType = 1;
	/**
	 * The same object is handed to the adapter, so every mutation here is followed by
	 * notifyDataSetChanged for the rows to update.
	 */
	ArrayList<NotifyListBean> notifyList = new ArrayList<NotifyListBean>();
	private Context context;

	private View rootView;
	private LayoutInflater inflater;
	/**
	 * Sent with every request; setMonth replaces it and parses it with Long.parseLong, so it must
	 * stay numeric.
	 */
	private String month = "0";
	private Boolean useLocalData = false;
	private MsgNoticeDBHelper notifyDb = null;
	
	private ImageView msgnotifyCreateBtn;
	private View createBtnLayout;
	private ImageView createBtn;
	
	private View noDataLayout;
	private ImageView noDataImage;
	private TextView noDataText;
	private View noDataView;

	TeacherMsgNotifyListAdapter adapter;

	/**
	 * Background tasks post their results here instead of changing the list or adapter from their
	 * own thread.
	 */
	Handler handler = new NotifyHandler(this);
	
	/**
	 * Nothing in this class assigns it, so requests carry null.
	 */
	private String keyword;

	public TeacherMsgNotifyFragmentZJM() {
		super();
		notifyType = 1;
	}
	public TeacherMsgNotifyFragmentZJM(int type) {
		super();
		notifyType = type;
		// A failure to get the database helper is only printed; the tasks fetch their own instance
		// through getInstance.
		try {
			notifyDb = MsgNoticeDBHelper.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		XXTBaseActivity.sAllActivitys.add(getActivity());
		// rootView is built once in onCreate and reused; a view can have only one parent, so it is
		// detached before being returned again. removeAllViewsInLayout clears every child of that
		// old parent, not only rootView.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) {
			p.removeAllViewsInLayout();
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		// Inflating here rather than in onCreateView keeps the list, adapter and header across
		// view re-creation.
		rootView = inflater
				.inflate(R.layout.teacher_msg_notify_list_fragment, null);
		context = getActivity();
		initViews(rootView);
		setItemClickListener();
		// useLocalData starts false, so the normal path is the database-then-network load.
		if (!useLocalData) {
			queryMsgNotice();
		} else {
			loadTestData();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Redraws rows on return, for example from the detail screen, without reloading data.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Adds 20 sample notices that all share the same four images and two audio clips; importance
	 * cycles 1 to 3 and the responded flag alternates 0 and 1 with the index.
	 */
	private void loadTestData() {
		List<Image> imgs = new ArrayList<Image>();
		for (int i = 0; i < 1; i++) {
			Image img = new Image();
			img.setOriginal("http://203.0.113.29:3005/mobile/pull/f/eQBfay");
			img.setThumb("http://203.0.113.29:3005/mobile/pull/f/2ymUnm");
			imgs.add(img);
		}
		for (int i = 0; i < 1; i++) {
			Image img = new Image();
			img.setOriginal("http://203.0.113.29:3005/mobile/pull/f/iIRjyu");
			img.setThumb("http://203.0.113.29:3005/mobile/pull/f/B3eEni");
			imgs.add(img);
		}
		for (int i = 0; i < 1; i++) {
			Image img = new Image();
			img.setOriginal("http://203.0.113.29:3005/mobile/pull/f/VRzuqa");
			img.setThumb("http://203.0.113.29:3005/mobile/pull/f/eaQVfa");
			imgs.add(img);
		}
		for (int i = 0; i < 1; i++) {
			Image img = new Image();
			img.setOriginal("http://203.0.113.29:3005/mobile/pull/f/FBvM3m");
			img.setThumb("http://203.0.113.29:3005/mobile/pull/f/JVv6Nj");
			imgs.add(img);
		}
		List<Audio> audios = new ArrayList<Audio>();
		for (int i = 0; i < 1; i++) {
			Audio a = new Audio();
			a.setDuration(1309);
			a.setUrl("http://203.0.113.29:3005/mobile/pull/f/ARZJZj");
			audios.add(a);
		}
		for (int i = 0; i < 1; i++) {
			Audio a = new Audio();
			a.setDuration(3058);
			a.setUrl("http://203.0.113.29:3005/mobile/pull/f/bYr2Yz");
			audios.add(a);
		}

		for (int i = 0; i < 20; i++) {
			NotifyListBean ixwBean = new NotifyListBean();
			ixwBean.setDt(System.currentTimeMillis());
			ixwBean.setContent("    各位家长好，是发给谁发的规划是否嘎斯阿斯顿发展vasfgadfadfvsdfadfweinvs阿萨德路附近哦啊四大姐夫阿斯欧迪芬");
			ixwBean.setImportant(i % 3 + 1);
			ixwBean.setIsResponsed(i % 2);
			ixwBean.setMsgId((100 + i) + "");
			ixwBean.setNotResponsed(i + "");
			ixwBean.setSender("张志强老师");
			ixwBean.setTitle("来自：张主任");
			ixwBean.setReceiverCount(i);
			// 我的回复列表
			ArrayList<NotifyMyHuiFuBean> hfbs = new ArrayList<NotifyMyHuiFuBean>();
			for (int j = 0; j < 1; j++) {
				NotifyMyHuiFuBean hf = new NotifyMyHuiFuBean();
				hf.setContent("我的回复：谢谢！已收到通知，会准时出席！");
				hf.setId(j);
				hf.setDt(System.currentTimeMillis() + "");
				hfbs.add(hf);
			}
			ixwBean.setResponseItems(hfbs);

			ixwBean.setAudios(audios);
			ixwBean.setImages(imgs);
			notifyList.add(ixwBean);
		}
		adapter.notifyDataSetChanged();
	}

	private void setItemClickListener() {
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	private void initViews(View rootView) {
		refreshListView = (PullToRefreshListView) rootView.findViewById(R.id.teacher_msg_notify_list_view);
		// BOTH enables pull-down and pull-up, which ListRefreshListener maps to a refresh and a
		// load-more.
		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new ListRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		adapter = new TeacherMsgNotifyListAdapter(getActivity(), notifyList, notifyType);
		listView.setAdapter(adapter);

		/*** 没有数据页面 */
		noDataView = inflater.inflate(R.layout.teacher_msg_notify_no_list, null);
		// Of the two empty-state layouts, only nodata_view1 is shown.
		noDataView.findViewById(R.id.nodata_view).setVisibility(View.GONE);
		noDataLayout = noDataView.findViewById(R.id.nodata_view1);
		noDataLayout.setVisibility(View.VISIBLE);
		noDataImage = (ImageView) noDataView.findViewById(R.id.nodata_image);
		msgnotifyCreateBtn = (ImageView) noDataView.findViewById(R.id.msgnotify_create_bt);
		msgnotifyCreateBtn.setOnClickListener(this);
		noDataText = (TextView) noDataView.findViewById(R.id.nodata_text1);
		((ViewGroup) listView.getParent()).addView(noDataView);
		listView.setEmptyView(noDataView);
		
		/** 发公告的场景***/
		createBtnLayout = inflater.inflate(R.layout.create_msg_notify_bt_layout, null);
		createBtn = (ImageView) createBtnLayout.findViewById(R.id.create_msg_notify_bt);
		createBtn.setOnClickListener(this);
		//根据类型的不同:已收只显示提示,已发还显示发公告按钮
		if (notifyType == 1) {
			noDataLayout.setVisibility(View.VISIBLE);
			// The hint starts with a generic period word; setMonth later formats the same string
			// with the chosen month.
			String text = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd), "最近");
			noDataText.setText(text);
			msgnotifyCreateBtn.setVisibility(View.GONE);
		} else {
			noDataLayout.setVisibility(View.VISIBLE);
			String text = String.format(getResources().getString(R.string.no_sended_msg_notify_hint_gd), "最近");
			noDataText.setText(text);
			msgnotifyCreateBtn.setVisibility(View.VISIBLE);
			// This header makes sent-list positions one higher than received-list positions, which
			// onItemClick and onItemLongClick correct for.
			listView.addHeaderView(createBtnLayout);
		}
	}

	/**
	 * 任务执行: 获取当前消息
	 */
	private void queryMsgNotice() {
		QueryMsgNoticeTask task = new QueryMsgNoticeTask(this,
				"queryMsgNoticeTask");
		TaskExecutor.getInstance().execute(task);
		// The dialog stays up until the cached list turns out non-empty or the server answers.
		DialogUtil.showProgressDialog(context,"正在加载...");
	}

	public void refresh() {
		// loadType 1 makes the response replace the list instead of appending to it.
		loadType = 1;
		requestData();
	}

	/**
	 * Load-more sends the newest-first list's last (oldest) dt and 2; refresh sends 0 and 1.
	 */
	final void requestData() {
		if (loadType == 2) {// 加载更多
			if (notifyList != null && notifyList.size() > 0) {
				int startIndex = notifyList.size() - 1;
				// 发送网络请求，获取通知消息列表
				MsgNotifyRequestApi.getInstance().GetMsgNotifyList(
						context,
						notifyList.get(startIndex).getDt(),
						2,
						10, 
						notifyType, 
						keyword, 
						month, 
						this);
				LogUtil.d(this, "getData more " );
			} else {
				// With no rows there is no dt to page from, so the pull-up spinner is just
				// stopped.
				refreshListView.onRefreshComplete();
			}
		} else {// 刷新
			// 发送网络请求，获取通知消息列表
			MsgNotifyRequestApi.getInstance().GetMsgNotifyList(
					context,
					0, 
					1,
					10,
					notifyType, 
					keyword,
					month, this);
			LogUtil.d(this, "getData refresh " );
		}
	}
	
	/**
	 * 任务执行: 将最新消息写入数据库
	 * @param lastNotifyList
	 */
	private void saveToDb(List<NotifyListBean> lastNotifyList) {
		// The task copies the list, so later UI changes to notifyList do not alter what is
		// written.
		InsertMsgNotifyTask task = new InsertMsgNotifyTask(this, "insertMsgNotifyData2DB", lastNotifyList);
		TaskExecutor.getInstance().execute(task);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 跳转到通知详情
		NotifyListBean ixwBean = null;
		if(notifyType==1){
			// Received list: position 1 maps to item 0. Sent list: position 2 maps to item 0,
			// because of the create-button header.
			ixwBean = adapter.getItem(position - 1);
		}else{//已发列表多了一个headView
			ixwBean = adapter.getItem(position - 2);
		}
		
		if (ixwBean != null) {

			Intent intent = new Intent();
			intent.setClass(context, TeacherMsgNotifyDetailActivity.class);
			intent.putExtra("java_bean", ixwBean);
			intent.putExtra("msgNotifyType", notifyType);
			// Started from the host activity, so any result goes to that activity, not to this
			// fragment.
			getActivity().startActivityForResult(intent, REQUEST_CODE);

		}
	}

	/**
	 * Set by showCopyDialog and read by copyContent when the user taps the copy button.
	 */
	private int selectedPosition = -1;// 长按选择的对象
	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position,
			long id) {
		// 长按弹出复制框
		showCopyDialog(notifyType == 1 ? position : position - 1);
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	private void showCopyDialog(int position) {
		// Stored in a field because the copy happens later, in the dialog's click callback.
		selectedPosition = position;
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setPositiveButton("复制", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				copyContent();
				// 隐藏dialog
				dialog.cancel();
			}
		});
		dialog.create().show();

	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SuppressWarnings("deprecation")
	final void copyContent() {
		// API level HONEYCOMB itself takes the second branch with the older android.text
		// clipboard.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion > Build.VERSION_CODES.HONEYCOMB) {
			android.content.ClipboardManager cm = (android.content.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			// selectedPosition is the list position less the sent list's create-button header;
			// subtracting 1 drops the refresh header, e.g. position 3 copies notifyList item 2.
			// Positions below 1 are ignored.
			if (notifyList.size() > selectedPosition - 1
					&& selectedPosition >= 1) {
				cm.setText(notifyList.get(selectedPosition - 1).getContent());
				Toast.makeText(context, "通知内容成功复制到粘贴板", Toast.LENGTH_SHORT)
				.show();
			}
		} else if (sdkVersion <= Build.VERSION_CODES.HONEYCOMB) {
			// Same bounds check and offset as the branch above.
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context
					.getSystemService(Context.CLIPBOARD_SERVICE);
			if (notifyList.size() > selectedPosition - 1
					&& selectedPosition >= 1) {
				clipboard
						.setText(notifyList.get(selectedPosition - 1).getContent());
				Toast.makeText(context, "通知内容成功复制到粘贴板",
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	@Override
	public void onGetResult(String path, String apiTag, JSONObject response,
			int errorCode) {
		// Runs for every outcome, so both the pull spinner and the progress dialog close even on
		// errors.
		refreshListView.onRefreshComplete();
		DialogUtil.closeProgressDialog();
		if (errorCode == 0) {
			try {
				int state = response.getInt("state");
				switch (state) {
				case 1:// 成功
					// Only responses tagged 100105 are parsed into the list; other tags with state
					// 1 are ignored.
					if ("100105".equals(apiTag)) {
						List<NotifyListBean> items = FastJsonUtil.parseObject(response.toString(), NotifyList.class).getItems();
						// An empty page changes nothing, even on refresh, so the previous rows
						// stay visible.
						if (null == items || items.size() == 0) {
							LogUtil.i(this, "No beans!");
						} else {
							// On this package the page is also marked read locally; on every other
							// package the activity's unread count is refreshed instead.
							if ("cn.teltaren.xxt.guangdong".equals(context.getPackageName())) {
								processReadList(items);
							} else {
								processList(items);
							}
						}
					}
					break;
				case 4: // 不需要处理
					break;
				
				default:
					// Any state other than 1 or 4 shows the server's msg text.
					ToastUtil.showToast(context, response.getString("msg"));
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.toast_parsing_data_exception);
			}
		} else {
			ToastUtil.showToast(context, R.string.toast_msg_get_fail);
		}
	}
	
	private void processReadList(List<NotifyListBean> items) {
		// Each page is sorted on its own before being appended, so order across pages depends on
		// the server's paging.
		Collections.sort(items, new NotifyDtComparator());
		// 刷新时重置列表
		if (loadType == 1) {
			notifyList.clear();
		}
		notifyList.addAll(items);
		adapter.notifyDataSetChanged();
		// 保存到数据库
		saveToDb(notifyList);
		// Only the items of this page are marked read, not the whole list.
		BackgroundTask task = new SetReadTask(this, "setReadTask");
		task.setParameter(items);
		TaskExecutor.getInstance().execute(task);	
	}
	
	private void processList(List<NotifyListBean> items) {
		// Assumes the host activity is TeacherMsgNotifyListActivityZJM; another host would fail
		// the cast.
		if (notifyType == 1) {
			((TeacherMsgNotifyListActivityZJM)getActivity()).refreshUnreadCount(false);
		}
		Collections.sort(items, new NotifyDtComparator());
		// 刷新时重置列表
		if (loadType == 1) {
			notifyList.clear();
		}
		notifyList.addAll(items);
		adapter.notifyDataSetChanged();
		// 保存到数据库
		saveToDb(notifyList);
	}
	
	/**
	 * 比较消息的日期， 按降序排列
	 */
	private class NotifyDtComparator implements Comparator<NotifyListBean> {

		@Override
		public int compare(NotifyListBean lhs, NotifyListBean rhs) {
			return compareByDate(lhs, rhs);
		}

		/**
		 * Newest first. Never returns 0: equal dates give -1 either way round.
		 */
		public int compareByDate(NotifyListBean lhs, NotifyListBean rhs) {
			return (lhs.getDt() < rhs.getDt()) ? 1
					: -1;
		}

	}
	
	/**
	 * Clears the rows at once so the empty hint with the new month shows while the refresh for
	 * that month is in flight.
	 */
	public void setMonth(String month){
		this.month = month;
		notifyList.clear();
		String text;
		if(notifyType==1){
			// The month string is turned into a long and then into a month label through
			// DateUtil.getMonth.
			text = String.format(getResources().getString(R.string.no_reiceved_msg_notify_hint_gd), DateUtil.getMonth(Long.parseLong(month)));
		}else{
			// Hides the create button in the empty view once a specific month is chosen.
			msgnotifyCreateBtn.setVisibility(View.GONE);
			text = String.format(getResources().getString(R.string.no_sended_msg_notify_hint_gd), DateUtil.getMonth(Long.parseLong(month)));
		}
		noDataText.setText(text);
		adapter.notifyDataSetChanged();
		DialogUtil.showProgressDialog(context,"正在加载...");
		refresh();
	}
	
	@Override
	public void onClick(View v) {
		// Both create buttons, the sent-list header and the empty-view button, open the same
		// screen with the same argument.
		int id = v.getId();
		// 发公告
		if (id == R.id.create_msg_notify_bt) {
			RouteNavigator.navigate(getActivity(), RouteConstants.CREATE_MSG_NOTIFY, 2);
		} else if (id == R.id.msgnotify_create_bt) {
			RouteNavigator.navigate(getActivity(), RouteConstants.CREATE_MSG_NOTIFY, 2);
		}
	}


	

	/** The kept list (what 1) is shown, then the first page asked for; what 2 redraws the rows marked read. */
	static class NotifyHandler extends Handler {
		/**
		 * Holds the fragment strongly, so a queued message can outlive the fragment's view.
		 */
		private final TeacherMsgNotifyFragmentZJM fragment;

		NotifyHandler(TeacherMsgNotifyFragmentZJM fragment) {
			this.fragment = fragment;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				List<NotifyListBean> cached = (List<NotifyListBean>) msg.obj;
				// An empty or failed cache read keeps the dialog open; onGetResult closes it once
				// the server answers.
				if (cached != null && cached.size() > 0) {
					fragment.notifyList.clear();
					fragment.notifyList.addAll(cached);
					DialogUtil.closeProgressDialog();
				}
				fragment.adapter.notifyDataSetChanged();
				// The network refresh runs even when the cache was empty or could not be read.
				fragment.refresh();
			} else if (msg.what == 2) {
				// Sent by SetReadTask so rows redraw with their new read state.
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	/** Pull down: the first page again; pull up: the page after the last row. */
	static class ListRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {
		private final TeacherMsgNotifyFragmentZJM fragment;

		ListRefreshListener(TeacherMsgNotifyFragmentZJM fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down sets loadType 1 before the request so the response replaces the list.
			fragment.loadType = 1;
			fragment.requestData();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up sets loadType 2 so the response is appended.
			fragment.loadType = 2;
			fragment.requestData();
		}
	}

	/** Reads the notices of this tab kept on the device. */
	static class QueryMsgNoticeTask extends BackgroundTask {
		private final TeacherMsgNotifyFragmentZJM fragment;

		QueryMsgNoticeTask(TeacherMsgNotifyFragmentZJM fragment, String name) {
			super(name);
			this.fragment = fragment;
		}

		@Override
		public void doTask(Object parameter) {
			List<NotifyListBean> cached = null;
			try {
				cached = MsgNoticeDBHelper.getInstance().queryMsgNoticeListBean(fragment.notifyType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Posts even when the read threw, with null, so the handler still starts the network
			// refresh.
			fragment.handler.obtainMessage(1, cached).sendToTarget();
		}
	}

	/** Keeps the list of this tab on the device in place of what was kept before. */
	static class InsertMsgNotifyTask extends BackgroundTask {
		private final int notifyType;
		private final List<NotifyListBean> list;

		InsertMsgNotifyTask(TeacherMsgNotifyFragmentZJM fragment, String name, List<NotifyListBean> list) {
			super(name);
			this.notifyType = fragment.notifyType;
			// Snapshot of the list taken on the calling thread before the task runs.
			this.list = new ArrayList<NotifyListBean>(list);
		}

		@Override
		public void doTask(Object parameter) {
			try {
				// Delete then insert: the rows kept for this type are replaced by exactly the
				// passed list.
				MsgNoticeDBHelper.getInstance().delAllData(notifyType);
				MsgNoticeDBHelper.getInstance().insertMsgNoticeListBean(list, notifyType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/** Marks the notices of a page read (unread type 4), then redraws the rows. */
	static class SetReadTask extends BackgroundTask {
		private final TeacherMsgNotifyFragmentZJM fragment;

		SetReadTask(TeacherMsgNotifyFragmentZJM fragment, String name) {
			super(name);
			this.fragment = fragment;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void doTask(Object parameter) {
			try {
				// A single exception stops the loop, leaving later items unmarked, but the redraw
				// message below is still sent.
				for (NotifyListBean bean : (List<NotifyListBean>) parameter) {
					TrackPointDBHelper.getInstance(fragment.context).markRead(4, bean.getMsgId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			fragment.handler.sendEmptyMessage(2);
		}
	}
}
