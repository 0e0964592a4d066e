/*
 * Lists chat, notice or homework history. The "sendType" intent extra picks the kind and defaults
 * to "1"; a package-name check picks which query runs, and ChatMessageDao rows are shown through a
 * SendGroupsAdapter. The list is reloaded in onResume and on broadcasts caught by SmsReceiver,
 * which is registered in onResume and unregistered in onPause. For the cn.teltaren.xxt.guangdong
 * package only, EventBus RefreshEvents also reload it. Tapping a row opens a notice, one-to-one or
 * group screen. When a tapped group is missing locally, requestContacts asks for command 10021,
 * and onGetResultZip unzips and saves the reply, then reopens the group held in currentGroupId.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.common.AppConstants;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.adapter.SendGroupsAdapter;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.pcg.activity.CommunicationActivity;
import cn.teltaren.xxt.util.EventBusUtil;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.HighlightImageView;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * <p>标题：群聊、单聊历史列表页面</p>
 */
public class GroupAndOneListActivity extends XXTBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultZipCallback{

	public List<String> stringList;

	private ImageView backButton;
	private SmsReceiver smsReceiver;
	SendGroupsAdapter adapter;

	private HighlightImageView addButton;

	//msg_listview
	private NoScrollPullToRefreshSwipeListView listView;

	private TextView titleView;

	private DisplayMetrics displayMetrics;

	private static final int BUFFER_SIZE = 1024 ;

	/**
	 * onActivityResult compares against this; a result arriving with request code 0 starts a
	 * contacts reload, and nothing in this class changes the value.
	 */
	private static int refreshRequestCode = 0;

	private SharedPreferences prefs;

	/**
	 * Scratch lists for loadGuangdongNotices; mergedList is cleared and refilled on every call and
	 * then becomes dataList itself, so the adapter holds this same object.
	 */
	private ArrayList<SendGroupsMsgBean> zeroTypeBeans;
	private ArrayList<SendGroupsMsgBean> oneTypeBeans;
	private ArrayList<SendGroupsMsgBean> mergedList = new ArrayList<>();

	/**
	 * Group id of the last tapped group row; onGetResultZip reads it to open that group once fresh
	 * contacts are saved.
	 */
	private String currentGroupId;

	/**
	 * Kind of list shown: "1", "3" and "22" are chat, "4" notices, "5" homework; initData
	 * overwrites this from the intent.
	 */
	private String sendType = "0";

	private String sendTypeDefault = "1";
	private String sendTypeThree = "3";
	private String sendTypeNotice = "4";
	private String sendTypeHomework = "5";
	private String sendTypeChat = "22";

	Context context;

	/**
	 * Rows currently shown; each reload replaces this reference and builds a new adapter around it
	 * rather than notifying the old one.
	 */
	ArrayList<SendGroupsMsgBean> dataList = new ArrayList<SendGroupsMsgBean>();

	Handler handler = new ListHandler(this);

	private ContactsInformation personContacts = null;
	private ContactsGroups contactsGroup = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.grop_chat_activity);
		context = this;
		// This preference file holds the "isupdatecontacts" flag that onItemClick checks before
		// downloading contacts.
		prefs = this.getSharedPreferences("login.xml", MODE_PRIVATE);
		// EventBus registration depends on this package check, and onDestroy unregisters under the
		// same check, so the two stay paired.
		if(pkName.equals("cn.teltaren.xxt.guangdong")){
			EventBus.getDefault().register(this);
		}
		displayMetrics = new DisplayMetrics();
		screenWidth = displayMetrics.widthPixels;
		addButton = (HighlightImageView) findViewById(R.id.add_disgroup);
		addButton.setOnClickListener(this);
		listView = (NoScrollPullToRefreshSwipeListView) findViewById(R.id.msg_listview);
		listView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView.setNextFocusLeftId(-1);
		listView.setOnItemClickListener(this);

		titleView = (TextView) findViewById(R.id.tv_title);

		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(pkName.equals("cn.teltaren.xxt.guangdong")){
			EventBus.getDefault().unregister(this);
		}
	}

	/**
	 * Sets the list up once: chooses the DAO query per sendType, hides the add button for notices
	 * and homework, sets the title and picks the empty-state view. A DAO exception is printed and
	 * leaves dataList as it was, so the title and empty check still run. The empty view is decided
	 * only here; later reloads swap the adapter without toggling it.
	 */
	private void initData() {
		Intent intent = getIntent();
		if (intent != null) {
			sendType = intent.getStringExtra("sendType");
		}

		// A missing extra falls back to "1", the chat list; every later equals call relies on
		// sendType being non-null.
		if (sendType == null) {
			sendType = sendTypeDefault;
		}

		try {
			if (sendType.equals(sendTypeNotice)) {
				addButton.setVisibility(View.GONE);
				if (pkName.equals("cn.teltaren.xxt.guangdong")) {
					loadGuangdongNotices();
				} else {
					dataList = ChatMessageDao.getInstance(context).getNoticeList();
				}
				adapter = new SendGroupsAdapter(context, dataList,handler);
				listView.setAdapter(adapter);
			} else if (sendType.equals(sendTypeHomework)) {
				addButton.setVisibility(View.GONE);
				dataList = ChatMessageDao.getInstance(this).getHomeworkList();
				adapter = new SendGroupsAdapter(this, dataList,handler);
				listView.setAdapter(adapter);
			}else if (sendType.equals(sendTypeChat)) {
				addButton.setVisibility(View.VISIBLE);
				if (pkName.equals("cn.teltaren.xxt.guangdong")) {
					// getChatList gets 0 for this package and 1 for every other; each reload path
					// repeats the same choice.
					dataList = ChatMessageDao.getInstance(context).getChatList(0);
				}else{
					dataList = ChatMessageDao.getInstance(context).getChatList(1);
				}
				adapter = new SendGroupsAdapter(this,dataList,handler);
				listView.setAdapter(adapter);
			} else {
				addButton.setVisibility(View.VISIBLE);
				if (pkName.equals("cn.teltaren.xxt.guangdong")) {
					dataList = ChatMessageDao.getInstance(context).getChatList(0);
				}else{
					dataList = ChatMessageDao.getInstance(context).getChatList(1);
				}
				adapter = new SendGroupsAdapter(this, dataList,handler);
				listView.setAdapter(adapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (sendType.equals(sendTypeNotice)) {
			if("cn.teltaren.xxt.guangdong".equals(pkName)){
				titleView.setText("通知");
			}else{
				titleView.setText("老师说");
			}


		} else if (sendType.equals(sendTypeHomework)) {
			titleView.setText("作业");
		} else {
			titleView.setText("聊天");
		}

		LinearLayout nodataLayout = (LinearLayout) findViewById(R.id.nodata_layout);
		TextView nodataText = (TextView) findViewById(R.id.nodata_text);
		ImageView nodataImg = (ImageView) findViewById(R.id.nodata_image);

		if (dataList != null && dataList.size() > 0) {
			nodataLayout.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
			nodataLayout.setVisibility(View.VISIBLE);
			// Only the notice list gets its own empty text and image; other kinds keep the
			// layout's defaults.
			if (sendType.equals(sendTypeNotice)) {
				if("cn.teltaren.xxt.guangdong".equals(pkName)){
					nodataText.setText("还没有收到新的通知哦");
				}else{
					nodataText.setText("今天还没收到老师的消息");
				}
				nodataImg.setBackgroundResource(R.drawable.nodata_teacher_icon);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// A new receiver is registered on every resume and onPause unregisters it, so at most one
		// is registered at a time.
		registerSmsReceiver();
		GlobalState.pageFlag = 1;
		try {
			// Only chat types "1" and "3" and notices are queried again; for homework or "22" the
			// list already held is reused, though the adapter is still rebuilt.
			if (sendType.equals(sendTypeDefault)||sendType.equals(this.sendTypeThree)) {
				if (pkName.equals("cn.teltaren.xxt.guangdong")){
					dataList = ChatMessageDao.getInstance(context).getChatList(0);
				}else {
					dataList = ChatMessageDao.getInstance(context).getChatList(1);
				}
			} else if (sendType.equals(this.sendTypeNotice)) {
				if(pkName.equals("cn.teltaren.xxt.guangdong")){
					loadGuangdongNotices();
				}else{
					dataList = ChatMessageDao.getInstance(context).getNoticeList();
				}
			}
			adapter = new SendGroupsAdapter(context, dataList, handler);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (smsReceiver != null) {
			unregisterReceiver(smsReceiver);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}


	/**
	 * The row's data is taken from the view's ViewHolder tag rather than from position; a view
	 * with any other tag makes the click do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		personContacts = null;
		Object obj = view.getTag();
		if(obj instanceof SendGroupsAdapter.ViewHolder){
			// Group id "0" marks a one-to-one row; any other id is looked up as a group in
			// ContactsDao.
			SendGroupsMsgBean bean = ((SendGroupsAdapter.ViewHolder)obj).getBean();
			if(bean.getGropuId().equals("0")){//单聊
				// Notice rows are marked read with type 4 before navigating; three packages mark
				// by the row's sub send type instead, and the remaining packages open
				// LaoshiShuoHistoryActivity with the sender passed as receiverId.
				if(sendType.equals(sendTypeNotice)){
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						try{
							ChatMessageDao.getInstance(context).markMessagesRead(String.valueOf(bean.getReceiverId()), String.valueOf(bean.getSenderId()), "", "",4);
						}catch(Exception e){
							e.printStackTrace();
						}
						Navigator.openWithExtra(GroupAndOneListActivity.this, PrefKeys.TEACHER_MESSAGE,"teacherid",String.valueOf(bean.getSenderId()));
					}else{
						if(pkName.equals("com.kuaike.app") ||pkName.equals("cn.qtong.xxt.shandong")||
								pkName.equals("cn.teltaren.xxt.hebei")){
							try{
								ChatMessageDao.getInstance(context).markSubTypeMessagesRead(4, bean.getSubSendType(), String.valueOf(bean.getReceiverId()), String.valueOf(bean.getSenderId()));
							}catch(Exception e){
								e.printStackTrace();
							}
							Navigator.openWithExtra(GroupAndOneListActivity.this, PrefKeys.TEACHER_MESSAGE,"teacherid",String.valueOf(bean.getSenderId()));
						}else{
							try{
								ChatMessageDao.getInstance(context).markMessagesRead(String.valueOf(bean.getReceiverId()), String.valueOf(bean.getSenderId()), "", "",4);
							}catch(Exception e){
								e.printStackTrace();
							}

							Intent intent = new Intent(GroupAndOneListActivity.this,LaoshiShuoHistoryActivity.class);
							intent.putExtra("name", bean.getSenderName());
							intent.putExtra("receiverId",String.valueOf(bean.getSenderId()));
							intent.putExtra("usertype",String.valueOf(bean.getSenderType()));
							intent.putExtra("issend",2);
                            startActivity(intent);
                        }
					}
				}else{
					if(sendType.equals(sendTypeHomework)){
						// 作业消息无跳转
					}else{
						try{
							// The other party is whichever side is not the logged-in user: sender
							// 100 with current user 100 and receiver 200 looks up contact 200; any
							// other sender is used as is.
							String userId = String.valueOf(bean.getSenderId()).equals(String.valueOf(BaseApplication.getRole().getUserId())) ? String.valueOf(bean.getReceiverId()) : String.valueOf(bean.getSenderId());
							personContacts = ContactsDao.getInstance(context).getContactById(userId);
						}catch(Exception e){
							e.printStackTrace();
						}
						// No screen opens when the contact is absent from the local table.
						if(pkName.equals("cn.teltaren.xxt.guangdong")){
							if(personContacts!=null){
								Intent intent = new Intent(getApplicationContext(), CommunicationActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("personContacts", personContacts);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}else{
							if(personContacts!=null){
								Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("personContacts", personContacts);
								intent.putExtras(bundle);
								startActivity(intent);
							}
						}
					}
				}
			}else{//群聊
				currentGroupId = bean.getGropuId();
				try {
					contactsGroup = ContactsDao.getInstance(context).getGroupById(currentGroupId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if(contactsGroup != null){
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						Intent intent = new Intent(getApplicationContext(), CommunicationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("groups", contactsGroup);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("groups", contactsGroup);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else{
					// For these packages a missing group triggers one contacts download, and only
					// while the stored "isupdatecontacts" flag is "1". The flag is committed as
					// "0" before the request, so later taps on unknown groups do nothing until
					// something sets it again.
					if(pkName.equals("cn.teltaren.xxt.guangdong")|| pkName.equals("teltaren.xxt.gz") ||
							pkName.equals("cn.teltaren.xxt.zhejiang")||
							pkName.equals("cn.teltaren.xxt.android.teacher")){
						String isUpdateContacts =prefs.getString("isupdatecontacts", "");
						if(!TextUtils.isEmpty(isUpdateContacts)&&isUpdateContacts.equals("1")){
							prefs = getSharedPreferences("login.xml", MODE_PRIVATE);
							GlobalState.contactsLoaded=false;
							SharedPreferences.Editor editor = prefs.edit();
							editor.putString("isupdatecontacts", "0");
							editor.commit();
							DialogUtil.showProgressDialog(context,"正在加载");
							// Dialog is made non-cancelable until onGetResultZip closes it.
							DialogUtil.setDialogCancelable(false);
							requestContacts();
						}
					}
				}
			}
		}

	}

	/**
	 * Catches data-change and message-refresh broadcasts; SmsReceiver decides per action whether
	 * to reload.
	 */
	private void registerSmsReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(AppConstants.ACTION_DATA_CHANGE);
		filter.addAction(ActionNames.MESSAGE_REFRESH_ACTION);
		smsReceiver = new SmsReceiver();
		registerReceiver(smsReceiver, filter);
	}

	/**
	 * EventBus delivers RefreshEvent to both methods; this posting-thread one does nothing, so the
	 * reload runs in onEventMainThread, where the list view may be touched.
	 */
	public void onEvent(EventBusUtil.RefreshEvent event){

	}

	public void onEventMainThread(EventBusUtil.RefreshEvent event){
		try {
			if (sendType.equals(sendTypeDefault)||sendType.equals(this.sendTypeThree)) {
				if (pkName.equals("cn.teltaren.xxt.guangdong")){
					dataList = ChatMessageDao.getInstance(context).getChatList(0);
				}else {
					dataList = ChatMessageDao.getInstance(context).getChatList(1);
				}
			} else if (sendType.equals(this.sendTypeNotice)) {
				if(pkName.equals("cn.teltaren.xxt.guangdong")){
					loadGuangdongNotices();
				}else{
					dataList = ChatMessageDao.getInstance(context).getNoticeList();
				}
			}
			adapter = new SendGroupsAdapter(context, dataList, handler);
			listView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result with request code 0 reloads contacts, whatever resultCode or data holds.
		if(requestCode == refreshRequestCode){
			fetchContactsInBackground();
		}
	}

	/**
	 * The thread only posts requestContacts back to the UI thread, so the network request itself
	 * starts from the main thread.
	 */
	private void fetchContactsInBackground() {
		Thread th = new Thread(new ContactsFetchRunnable(this));
		th.start();
	}

	/**
	 * Broadcasts carrying homeworkchange=true are ignored. A data-change broadcast reloads only
	 * when HasDateChange is true; a message-refresh broadcast reloads homework or chat but leaves
	 * notices alone. Either way the adapter is replaced only when the new list has rows, so an
	 * empty reload keeps the old rows on screen.
	 */
	public class SmsReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isHomeWorkChange = intent.getBooleanExtra("homeworkchange", false);
			if(!isHomeWorkChange){
				if (AppConstants.ACTION_DATA_CHANGE.equals(intent.getAction())){
					boolean hasDateChange = intent.getBooleanExtra("HasDateChange", false);
					if(hasDateChange){
						try {
							if (sendType.equals(sendTypeDefault)||sendType.equals(sendTypeThree)) {
								if (pkName.equals("cn.teltaren.xxt.guangdong")){
									dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getChatList(0);
								}else {
									dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getChatList(1);
								}
							} else if (sendType.equals(sendTypeHomework)){
								dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getHomeworkList();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (dataList.size() > 0) {
							adapter = new SendGroupsAdapter(GroupAndOneListActivity.this.context,dataList,handler);
							listView.setAdapter(adapter);
						}

					}
				}

				if (ActionNames.MESSAGE_REFRESH_ACTION.equals(intent.getAction())){

					try {
						if (sendType.equals(sendTypeNotice)) {

						} else if (sendType.equals(sendTypeHomework)) {
							dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getHomeworkList();
						} else {
							if (pkName.equals("cn.teltaren.xxt.guangdong")){
								dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getChatList(0);
							}else {
								dataList = ChatMessageDao.getInstance(GroupAndOneListActivity.this.context).getChatList(1);
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

					if (dataList.size() > 0) {
						adapter = new SendGroupsAdapter(GroupAndOneListActivity.this.context,dataList,handler);
						listView.setAdapter(adapter);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_back) {
			this.finish();
		}else if(id == R.id.add_disgroup){
			Bundle bundle = new Bundle();
			// formeIndex 1 is the only extra the discussion-group screen gets from here.
			bundle.putInt("formeIndex", 1);
			Navigator.openWithBundle(GroupAndOneListActivity.this,PrefKeys.DISCUSSION_GROUP_ADD, bundle);
		}

	}

	/** The list's handler, handed to the rows' adapter. */
	private static class ListHandler extends Handler {
		/**
		 * The no-argument Handler constructor binds to the looper of the thread creating the
		 * activity; the activity argument is not stored.
		 */
		ListHandler(GroupAndOneListActivity activity) {
		}
	}

	/** Reloads the contacts (10021) after a screen opened from the list returns. */
	private static class ContactsFetchRunnable implements Runnable {
		private final GroupAndOneListActivity activity;

		ContactsFetchRunnable(GroupAndOneListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.requestContacts();
				}
			});
		}
	}

	/******************************************请求联系人列表数据***********************************************************/
	private void requestContacts(){
		// contactsRequestState is 2 while this request is pending and goes back to 1 in
		// onGetResultZip; this activity is passed as the callback that receives the zipped reply.
		GlobalState.contactsRequestState = 2;
		HashMap<String,Object> params = new HashMap<String,Object>();
		params.put("cmd", "10021");
		params.put("type", "1");
		ApiRequestManager.getInstance(this).fetchContactsZip(params, role.getUserId(), context, this);
	}

	/**
	 * Appends type "0" rows and then type "1" rows, each in query order: 2 and 3 rows give 5, the
	 * type-0 ones first. Both queries run before anything is added, so a SQLException from either
	 * propagates with dataList unchanged.
	 */
	private void loadGuangdongNotices() throws SQLException {
		mergedList.clear();
		zeroTypeBeans = ChatMessageDao.getInstance(context).getMessagesByType("0");
		oneTypeBeans = ChatMessageDao.getInstance(context).getMessagesByType("1");
		for (int i = 0; i < zeroTypeBeans.size(); i++) {
			mergedList.add(zeroTypeBeans.get(i));
		}
		for (int i = 0; i < oneTypeBeans.size(); i++) {
			mergedList.add(oneTypeBeans.get(i));
		}
		dataList = mergedList;
	}

	@Override
	public void onGetResultZip(String transcationId, String zipType, byte datas[], int code) {
		// The dialog closes first, so the non-cancelable dialog shown in onItemClick ends even
		// when unzipping or parsing fails.
		GlobalState.contactsRequestState = 1;
		DialogUtil.closeProgressDialog();
		try {
			// The reply is gzip data, inflated in 1024-byte chunks into memory; new String below
			// decodes it with the platform default charset before JSON parsing.
			GZIPInputStream gIn = new GZIPInputStream(new ByteArrayInputStream(datas));
			ByteArrayOutputStream bOut= new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int num = 0;
			while ( (num = gIn.read(buffer, 0, buffer.length)) != -1) {
				bOut.write(buffer, 0, num);
			}
			byte[] retDatas = bOut.toByteArray();
			bOut.close();
			gIn.close();

			ContactsBean bean =parseContacts(new String(retDatas));
			// An unparseable reply stops here, with nothing saved and no screen opened.
			if(bean == null){
				bean = new ContactsBean();
				return;
			}
			try{
				bean.setUserId(role.getUserId());
				ContactsDao.getInstance(context).saveContacts(bean);
				DialogUtil.closeProgressDialog();
				try {
					// Looks the tapped group up again in the freshly saved contacts; if it is
					// still absent, nothing opens.
					contactsGroup = ContactsDao.getInstance(context).getGroupById(currentGroupId);
				} catch (SQLException e) {
					e.printStackTrace();
				}
				if(contactsGroup != null){
					if(pkName.equals("cn.teltaren.xxt.guangdong")){
						Intent intent = new Intent(getApplicationContext(), CommunicationActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("groups", contactsGroup);
						intent.putExtras(bundle);
						startActivity(intent);
					}else{
						Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("groups", contactsGroup);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			}catch(SQLException e){
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Any parse exception yields null instead of propagating; the raw text is logged only after a
	 * successful parse.
	 */
	private static ContactsBean parseContacts(String datas){
		ContactsBean info = null;
		try{
			info = FastJsonUtil.parseObject(datas , ContactsBean.class);
			LogUtil.showLog("GroupAndOneListActivity", "通讯录数据=="+datas);
		}catch (Exception e) {
			info = null;
		}
		return info;
	}

}
