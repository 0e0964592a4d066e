/*
 * Shows one conversation list, chosen by the "type" extra: "istudy" shows study messages, "3"
 * shows group chats and "1" shows one-to-one chats. Each list is read from ChatMessageDao and
 * wrapped in a new adapter on the shared msgListView. The list is rebuilt in three ways:
 * LoadChatTask on every onResume, SmsReceiver on data-change and received-message broadcasts, and
 * LoadChatRunnable when a result arrives with the matching request code. Tapping a row reads the
 * view holder stored as the row's tag and opens ChatActivity with either a contact or a group. The
 * receiver registered in onCreate is unregistered in onDestroy, so the two calls must stay paired.
 */
package cn.teltaren.xxt.ui.groupchat;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.common.AppConstants;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.adapter.DanliaoChatAdapter;
import cn.teltaren.xxt.adapter.DanliaoChatAdapter.DanliaoChatViewHolder;
import cn.teltaren.xxt.adapter.GroupChatAdapter;
import cn.teltaren.xxt.adapter.GroupChatAdapter.GroupChatViewHolder;
import cn.teltaren.xxt.adapter.StudyMessageAdapter;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.DanliaoNewChatListBean;
import cn.teltaren.xxt.bean.GroupNewChatListBean;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ChatActivity;
import cn.teltaren.xxt.view.NoScrollPullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.List;

public class GruopChatMsgActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private NoScrollPullToRefreshSwipeListView msgListView;
	private int lastPosition = -1;
	List<IStudyMessBean> studyMessages;
	private ImageView backButton;
	private String title;
	private TextView titleView;
	String type = "";
	Intent intent;
	Context context;
	ArrayList<GroupNewChatListBean> groupChats ;
	GroupChatAdapter groupAdapter = null;
	ArrayList<DanliaoNewChatListBean> danliaoChats;
	DanliaoChatAdapter danliaoAdapter = null;
	StudyMessageAdapter adapter;
	private ContactsInformation selectedContact = null;
	private ContactsGroups selectedGroup = null;
	private SmsReceiver receiver;
	/**
	 * Created while the activity is constructed on the main thread, so ChatHandler's implicit
	 * super() binds it to the main looper; LoadChatRunnable relies on this to get back onto the
	 * main thread.
	 */
	Handler handler = new ChatHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grop_chat_activity);
		context = this;
		msgListView = (NoScrollPullToRefreshSwipeListView) findViewById(R.id.msg_listview);
		// Pull-to-refresh is off, so the list changes only through loadData, resume, broadcasts
		// and activity results.
		msgListView.setMode(PullToRefreshBase.Mode.DISABLED);
		msgListView.setNextFocusLeftId(View.NO_ID);
		msgListView.setOnItemClickListener(this);
		titleView = (TextView) findViewById(R.id.tv_title);
		backButton = (ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		loadData();
		registerReceivers();
	}

	private void loadData() {
		try{
			intent = getIntent();
			if(null!=intent){
				// getStringExtra returns null when the extra is absent. Every later test is
				// written as constant.equals(type), so a null type matches no branch and the list
				// stays empty.
				type = intent.getStringExtra("type");	
			}
			
			// Only logs the content of each type-1 message; the list shown does not depend on this
			// query.
			List<SendGroupsMsgBean> list = ChatMessageDao.getInstance(this).getMsgListByType(1);
			for(SendGroupsMsgBean bean : list){
				LogUtil.showLog("GroupChatMsgActivity", bean.getContent());
			}
			if("istudy".equals(type)){
				// Study messages are looked up with the application context and the current role's
				// user id.
				studyMessages = ChatMessageDao.getInstance(getApplicationContext()).getIStudyMessList(BaseApplication.getRole().getUserId());
				if(studyMessages!=null){
					// This adapter also gets the inner list view from getRefreshableView, unlike
					// the chat adapters.
					adapter = new StudyMessageAdapter(this, studyMessages, msgListView.getRefreshableView());
					msgListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
				}
				titleView.setText("热门话题");
			}else if("3".equals(type)){
				titleView.setText("群聊");
				groupChats = ChatMessageDao.getInstance(this).getGroupChatList();
				if(groupChats != null){
					groupAdapter = new GroupChatAdapter(this, groupChats);
					msgListView.setAdapter(groupAdapter);
					groupAdapter.notifyDataSetChanged();
				}

			}else if("1".equals(type)){
				titleView.setText("留言");
				danliaoChats = ChatMessageDao.getInstance(this).getDanliaoChatList();
				if(danliaoChats != null){
					danliaoAdapter = new DanliaoChatAdapter(this, danliaoChats);
					msgListView.setAdapter(danliaoAdapter);
					danliaoAdapter.notifyDataSetChanged();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first. On first start the list is therefore read
		// twice: once synchronously in loadData and once in the background.
		new LoadChatTask(this).execute();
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
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Cleared first so that a failed lookup cannot reuse the contact from an earlier tap.
		selectedContact = null;
		// The chat adapters store their view holders as row tags. A tag of any other type, or
		// null, makes the tap do nothing.
		Object obj = view.getTag();
		if(obj instanceof DanliaoChatViewHolder){
			DanliaoChatViewHolder holder = (DanliaoChatViewHolder)obj;
			// The row is marked read before the lookup, so it stays marked even when the contact
			// is not found.
			holder.markAsRead();
			String uid = holder.getContactId();
			try {
				// If the lookup throws, selectedContact stays null and the toast below is shown
				// instead of opening the chat.
				selectedContact = ContactsDao.getInstance(context).getContactById(uid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(selectedContact!=null){
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personContacts", selectedContact);
				intent.putExtras(bundle);
				startActivity(intent);						
			}else{
				Toast.makeText(context, "请先加载通讯录！", Toast.LENGTH_LONG).show();
			}
		}else if(obj instanceof GroupChatViewHolder){
			selectedGroup = null;
			GroupChatViewHolder holder = (GroupChatViewHolder)obj;
			String code = holder.getGroupId();
			String groupName = holder.getGroupName();
			try {
				selectedGroup = ContactsDao.getInstance(context).getGroupById(code);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(selectedGroup != null){
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groups", selectedGroup);
				intent.putExtras(bundle);
				startActivity(intent);				
			}else{
				// When the group is not in the contacts database, a minimal group is built from
				// the row's own id and name with type 21, so the chat still opens.
				selectedGroup = new ContactsGroups();
				selectedGroup.setId(code);
				selectedGroup.setName(groupName);
				selectedGroup.setType(21);
				Intent intent = new Intent(getApplicationContext(), ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("groups", selectedGroup);
				intent.putExtras(bundle);
				startActivity(intent);
			}
		}
	}

	/**
	 * Registered on every onCreate and unregistered in onDestroy.
	 */
	private void registerReceivers() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConstants.ACTION_DATA_CHANGE);
		intentFilter.addAction(ActionNames.RECEIVED_ACTION);
		receiver = new SmsReceiver();
		registerReceiver(receiver, intentFilter);
	}
	
	
	/**
	 * Registered without a handler, so onReceive runs on the main thread and can replace adapters
	 * directly.
	 */
	public class SmsReceiver extends BroadcastReceiver {
		public SmsReceiver(){
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			if(AppConstants.ACTION_DATA_CHANGE.equals(intent.getAction())){
				// A data-change broadcast reloads only when the boolean extra "HasDateChange" is
				// true; a missing extra defaults to false.
				Boolean hasDateChange = intent.getBooleanExtra("HasDateChange", false);
				if(hasDateChange){
					if("3".equals(type)){
						try{
							// If this read throws, groupChats keeps its previous list, and that
							// old data is wrapped in a new adapter below.
							groupChats = ChatMessageDao.getInstance(GruopChatMsgActivity.this.context).getGroupChatList();
						}catch(Exception e){
							e.printStackTrace();
						}					
						if(groupChats != null){
							groupAdapter = new GroupChatAdapter(GruopChatMsgActivity.this.context, groupChats);
							msgListView.setAdapter(groupAdapter);
							groupAdapter.notifyDataSetChanged();
						}
					}else if("1".equals(type)){
						try{
							danliaoChats = ChatMessageDao.getInstance(GruopChatMsgActivity.this.context).getDanliaoChatList();
						}catch(Exception e){
							e.printStackTrace();
						}
						if(danliaoChats != null){
							danliaoAdapter = new DanliaoChatAdapter(GruopChatMsgActivity.this.context, danliaoChats);
							msgListView.setAdapter(danliaoAdapter);
							danliaoAdapter.notifyDataSetChanged();
						}
					}
				}
			}
			// A received-message broadcast reloads types "3" and "1" without checking any extra.
			if(ActionNames.RECEIVED_ACTION.equals(intent.getAction())){
				if("3".equals(type)){
					try{
						groupChats = ChatMessageDao.getInstance(GruopChatMsgActivity.this.context).getGroupChatList();
					}catch(Exception e){
						e.printStackTrace();
					}					
					if(groupChats != null){
						groupAdapter = new GroupChatAdapter(GruopChatMsgActivity.this.context, groupChats);
						msgListView.setAdapter(groupAdapter);
						groupAdapter.notifyDataSetChanged();
					}
				}else if("1".equals(type)){
					try{
						danliaoChats= ChatMessageDao.getInstance(GruopChatMsgActivity.this.context).getDanliaoChatList();
					}catch(Exception e){
						e.printStackTrace();
					}
					if(danliaoChats!= null){
						danliaoAdapter = new DanliaoChatAdapter(GruopChatMsgActivity.this.context, danliaoChats);
						msgListView.setAdapter(danliaoAdapter);
						danliaoAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
	}

	/**
	 * Static and fixed at 0; the overriding method's parameter of the same name shadows it.
	 */
	private static int requestCode = 0;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Compares the incoming code with the static field, so only results requested with code 0
		// trigger a reload.
		if (requestCode == GruopChatMsgActivity.requestCode) {
			reloadData();
		}
	}

	private void reloadData() {
		// The new thread only posts back to the handler; the database read itself happens in
		// LoadChatTask.
		new Thread(new LoadChatRunnable(this)).start();
	}

	public List<String> names;

	/** Main-thread handler of the list's reloads. */
	private static class ChatHandler extends Handler {
		ChatHandler(GruopChatMsgActivity activity) {
		}
	}

	/** Reloads the list for the screen's type, off the main thread, and shows it on the main thread. */
	private static class LoadChatTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Holds a strong reference to the activity for the task's lifetime.
		 */
		private final GruopChatMsgActivity activity;
		private ArrayList<GroupNewChatListBean> groups;
		private ArrayList<DanliaoNewChatListBean> chats;

		LoadChatTask(GruopChatMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if ("3".equals(activity.type)) {
					groups = ChatMessageDao.getInstance(activity).getGroupChatList();
				} else if ("1".equals(activity.type)) {
					chats = ChatMessageDao.getInstance(activity).getDanliaoChatList();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// At most one of the two lists is set in doInBackground. When both are null (another
			// type or a DAO error), the shown list is left unchanged.
			if (groups != null) {
				activity.groupChats = groups;
				activity.groupAdapter = new GroupChatAdapter(activity, groups);
				activity.msgListView.setAdapter(activity.groupAdapter);
			} else if (chats != null) {
				activity.danliaoChats = chats;
				activity.danliaoAdapter = new DanliaoChatAdapter(activity, chats);
				activity.msgListView.setAdapter(activity.danliaoAdapter);
			}
		}
	}

	/** Reloads the list after a chat opened from it returns, through the main thread's handler. */
	private static class LoadChatRunnable implements Runnable {
		private final GruopChatMsgActivity activity;

		LoadChatRunnable(GruopChatMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Posting to the main-thread handler is needed because AsyncTask.execute must be
			// called on the UI thread.
			activity.handler.post(new Runnable() {
				@Override
				public void run() {
					new LoadChatTask(activity).execute();
				}
			});
		}
	}
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_back){
			finish();
		}
	}
}
