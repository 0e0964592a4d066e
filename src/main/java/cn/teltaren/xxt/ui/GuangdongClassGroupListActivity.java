/*
 * Shows the class groups stored locally (contacts groups of type 20) as a list sorted by group
 * name, and opens a chat screen when one is tapped. loadGroups hands LoadGroupsTask to
 * IMThreadManager. The task reads the contacts and chat-message DAOs and posts the collected beans
 * to GroupListHandler, which refills groupMsgs in place, sorts it and notifies the adapter built
 * over that same list. Reloads come from onResume and from a main-thread RefreshEvent. A result
 * carrying refreshRequestCode instead fetches a gzipped contacts payload from the server;
 * onGetResultZip inflates it, saves it and reopens the group chosen last.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.GroupListAdapter;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.pcg.activity.CommunicationActivity;
import cn.teltaren.xxt.util.EventBusUtil;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.torsalio.im.utils.IMThreadManager;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

public class GuangdongClassGroupListActivity extends XXTBaseActivity 
implements View.OnClickListener, AdapterView.OnItemClickListener, ResultZipCallback{

	private ListView listView;
	private TextView titleView;
	private HighlightImageView addGroupButton;
	private ImageView backButton;
	Context activityContext;
	/**
	 * Backing list shared with the adapter; GroupListHandler clears and refills this same
	 * instance, so replacing it with a new list would leave the adapter showing stale rows.
	 */
	ArrayList<SendGroupsMsgBean> groupMsgs = new ArrayList<SendGroupsMsgBean>();
	public List<String> groupNames;
	GroupListAdapter adapter;
	/**
	 * Set by onItemClick and read again by onGetResultZip, which looks the same group up after a
	 * server refresh.
	 */
	private String selectedGroupId ;
	private ContactsGroups selectedGroup=null;
	/** android屏幕分辨率 */
	private DisplayMetrics displayMetrics;

	/**
	 * Assigned on the worker thread by LoadGroupsTask.
	 */
	List<ContactsGroups> groups = null;
	/**
	 * Limits the progress dialog to the first load; later reloads update the list silently.
	 */
	private boolean firstLoad = true;
	boolean needReload = true;

	/**
	 * Built during field initialisation, which runs on the thread that creates the activity, so
	 * the handler delivers to that thread's looper and its list updates run there.
	 */
	Handler handler = new GroupListHandler(this);
	/**
	 * onActivityResult matches request code 0 against this value.
	 */
	private static int refreshRequestCode = 0;
	
	private static final int BUFFER_SIZE = 1024;
	
	/**
	 * Every call starts a new task. On first show both onCreate (through initViews) and onResume
	 * call this, so two loads run. Each one clears the list before adding, so the rows are not
	 * duplicated.
	 */
	final void loadGroups() {
		needReload = false;
		if (firstLoad) {
			DialogUtil.showProgressDialog(activityContext, "正在加载数据。。。");
			firstLoad = false;
		}
		IMThreadManager.getInstance().start(new LoadGroupsTask(this));
	}

	/**
	 * Must run on the handler's thread because it reorders the list the adapter is reading.
	 */
	final void sortGroups() {
		Collections.sort(groupMsgs, new GroupNameComparator(this));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_group_list_activity);
		activityContext = this;
		adapter = new GroupListAdapter(activityContext, groupMsgs);

			// Registration is tied to the package name, and onDestroy tests the same condition, so
			// register and unregister stay paired.
			if(pkName.equals("cn.teltaren.xxt.guangdong"))
			{
				EventBus.getDefault().register(this);
			}
		// 获取屏幕分辨率
		displayMetrics = new DisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		// 新建群组按钮
		addGroupButton = (HighlightImageView) findViewById(R.id.add_disgroup);
		addGroupButton.setOnClickListener(this);
		// The create-group button is wired to a click listener but hidden, so the user cannot
		// reach that branch of onClick.
		addGroupButton.setVisibility(View.GONE);
		// 获取数据控件，并绑定监听事件
		listView = (ListView) findViewById(R.id.msg_listview);
		listView.setNextFocusLeftId(-1);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
		// 标题
		titleView = (TextView) findViewById(R.id.tv_title);
		// 返回按钮
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		
		initViews();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pkName.equals("cn.teltaren.xxt.guangdong"))
		{
			EventBus.getDefault().unregister(this);
		}
	}


	private void initViews() {
		this.loadGroups();
		titleView.setText("班群");
		LinearLayout nodata_layout = (LinearLayout)findViewById(R.id.nodata_layout);
		TextView nodata_text = (TextView)findViewById(R.id.nodata_text);
		ImageView nodata_image = (ImageView)findViewById(R.id.nodata_image);
		
			// The empty-state layout is hidden and the list shown no matter how many groups load.
			nodata_layout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GlobalState.groupListMode = 1;
		loadGroups();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Relies on the adapter storing a ViewHolder as the row tag; a row with any other tag is
		// ignored.
		Object object = view.getTag();
		if(object instanceof GroupListAdapter.ViewHolder){
			selectedGroupId = ((GroupListAdapter.ViewHolder)object).getItem().getGropuId();
			
			// 点击班群，查询到对应班群
			try {
				selectedGroup = ContactsDao.getInstance(activityContext)
						.getGroupById(selectedGroupId);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// A group id missing from the local database opens nothing.
			if (selectedGroup != null) {
					 Intent i = new Intent(getApplicationContext(),
							 CommunicationActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("groups", selectedGroup);

						i.putExtras(b);
						startActivity(i);
			}
		}
		
	}



	/**
	 * EventBus also delivers on the posting thread; only the main-thread handler below reloads,
	 * because the reload touches the dialog and adapter.
	 */
	public void onEvent(EventBusUtil.RefreshEvent event){
	}

	public void onEventMainThread(EventBusUtil.RefreshEvent event){
		loadGroups();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked, so any result for request code 0 triggers a server
		// refresh.
		if (requestCode == refreshRequestCode) {
			refreshGroups();
		}
	}

	private void refreshGroups() {
		// The thread only posts the request back to the handler, so the fetch itself is issued on
		// the handler's thread.
		new Thread(new RefreshGroupsTask(this)).start();
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			finish();
		} else if (id == R.id.add_disgroup) {
			Bundle b = new Bundle();
			b.putInt("formeIndex", 1);
			Navigator.openWithBundle(this,
					PrefKeys.CREATE_GROUP, b);
		}
	}

	//Parse.
	private static ContactsBean parseContactsBean(String jsonStr){
		// Any parse exception is swallowed and null is returned.
		ContactsBean bean = null;
		try {
			bean = FastJsonUtil.parseObject(jsonStr, ContactsBean.class);
			LogUtil.showLog("GuangdongClassGroupListActivity", "通讯录数据=="+ jsonStr);
		} catch (Exception e) {
		}
		return bean;
	}

	@Override
	public void onGetResultZip(String oid, String cmdId, byte[] data, int action) {

			GlobalState.classGroupMode = 1;
		try {
			// A payload that is not valid gzip throws here and is caught by the outer handler,
			// which only prints the stack trace.
			GZIPInputStream gunzip = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			// Copies in 1024-byte chunks until read returns -1; for example, 2500 inflated bytes
			// arrive as 1024, 1024 and 452.
			while (true){
				int offset = gunzip.read(buffer, 0, BUFFER_SIZE);
				if (offset == -1){
					break;
				}
				out.write(buffer, 0, offset);
			}
			byte[] unzipData = out.toByteArray();
			out.close();
			gunzip.close();

			// Decodes with the platform default charset.
			String jsonData = new String(unzipData);
			ContactsBean mContactsBean = parseContactsBean(jsonData);
			// On a failed parse nothing is saved and no chat screen opens.
			if (mContactsBean == null) {
				mContactsBean = new ContactsBean();
			}else{
				try {
					// The current role's user id is stamped on the bean before it is saved.
					mContactsBean.setUserId(role.getUserId());
					ContactsDao.getInstance(activityContext).saveContacts(mContactsBean);
					DialogUtil.closeProgressDialog();

					try {
						// The group is looked up again after the save, so a group that was missing
						// before the refresh can now be found.
						selectedGroup = ContactsDao.getInstance(activityContext)
								.getGroupById(selectedGroupId);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					if (selectedGroup != null) {
						Intent i = new Intent(getApplicationContext(),
						ChatActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("groups", selectedGroup);

						i.putExtras(b);
						startActivity(i);
					}

				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}



	}

	/** 从本地通讯录读出班群（type 20），各带其最新一条消息，交给 {@link GroupListHandler} */
	static class LoadGroupsTask implements Runnable {
		/**
		 * Holds the activity strongly for as long as the task runs.
		 */
		private final GuangdongClassGroupListActivity activity;

		LoadGroupsTask(GuangdongClassGroupListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			ArrayList<SendGroupsMsgBean> msgs = new ArrayList<SendGroupsMsgBean>();
			try {
				activity.groups = ContactsDao.getInstance(activity.activityContext).queryGroupsByType(20);
				for (ContactsGroups group : activity.groups) {
					List<SendGroupsMsgBean> history = ChatMessageDao.getInstance(activity.activityContext)
							.queryMessages(3, 0, group.getId(), 20, 0);
					// A group with no messages still gets a row, using a fresh bean that carries
					// only the id and name.
					SendGroupsMsgBean msg = history.isEmpty() ? new SendGroupsMsgBean() : history.get(history.size() - 1);
					msg.setGropuId(group.getId());
					msg.setGroupName(group.getName());
					msgs.add(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The message code 0 is ignored by the handler; only obj is read.
			activity.handler.obtainMessage(0, msgs).sendToTarget();
		}
	}

	/** 从服务器重新取通讯录（10021），应答由 onGetResultZip 存下 */
	static class RefreshGroupsTask implements Runnable {
		private final GuangdongClassGroupListActivity activity;

		RefreshGroupsTask(GuangdongClassGroupListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("cmd", "10021");
			params.put("type", "1");
			// The fetch is posted so the API call starts on the handler's thread; the reply
			// arrives through onGetResultZip because the activity is passed as the callback.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					ApiRequestManager.getInstance(activity.activityContext).fetchContactsZip(params,
							activity.role.getUserId(), activity.activityContext, activity);
				}
			});
		}
	}

	/** 把读出的班群放进列表，按群名排序 */
	static class GroupListHandler extends Handler {
		/**
		 * Every message replaces the whole list, so the last load to finish wins.
		 */
		private final GuangdongClassGroupListActivity activity;

		GroupListHandler(GuangdongClassGroupListActivity activity) {
			this.activity = activity;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			activity.groupMsgs.clear();
			activity.groupMsgs.addAll((List<SendGroupsMsgBean>) msg.obj);
			activity.sortGroups();
			activity.adapter.notifyDataSetChanged();
			// Closes the dialog on every delivery, including reloads that did not open one.
			DialogUtil.closeProgressDialog();
		}
	}

	/**
	 * The activity argument is accepted but not kept.
	 */
	static class GroupNameComparator implements Comparator<SendGroupsMsgBean> {
		GroupNameComparator(GuangdongClassGroupListActivity activity) {
		}

		@Override
		public int compare(SendGroupsMsgBean a, SendGroupsMsgBean b) {
			// String.valueOf turns a null name into the text "null", and compareTo orders by
			// UTF-16 code unit, so names "B", null and "A" sort as "A", "B", "null".
			return String.valueOf(a.getGroupName()).compareTo(String.valueOf(b.getGroupName()));
		}
	}
}
