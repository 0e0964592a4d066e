/*
 * A background service that polls a server for new messages, stores them, refreshes the contact
 * list when the server says to, and posts a notification. onCreate loads the stored messages and
 * starts two repeating tasks on one Handler. MsgPollTask sends a "10011" request with the last
 * saved timestamp. onGetResult parses the reply into GlobalState.msgList, which MsgSyncTask later
 * takes and saves to the message database. A contacts-update reply leads to requestContacts, whose
 * gzipped answer comes back through onGetResultZip. A time-tick receiver starts the service again
 * when it is not found among the running services.
 */
package cn.teltaren.xxt.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.widget.Toast;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.MsgList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.homework.HomeworkList;
import cn.teltaren.xxt.bean.homework.HomeworkListBean;
import cn.teltaren.xxt.cache.ContactsCache;
import app.common.AppConstants;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.request.message.MessageRequestApi;
import cn.teltaren.xxt.api.userinfo.UserInfoApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.ChatActivity;
import cn.teltaren.xxt.ui.HuoDongListActivity;
import cn.teltaren.xxt.ui.PublicAccountMessListActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.homework.HomeworkListActivity;
import cn.teltaren.xxt.ui.login.LoginActivity;
import cn.teltaren.xxt.ui.schoolnotice.QTSchoolNoticeListActivity;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.ssp.xxtUitl.rolerSerializable.RoleSerializableUtil;

import cn.teltaren.xxt.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class MsgService extends Service implements ResultCallback, ResultZipCallback{
	private static final int BUFFER_SIZE = 5120;
	public static int notifyCount = 0;
	private BaseApplication app;
	private String userId;
	private Context serviceContext;
	private SharedPreferences contactsPrefs;
	private int pendingState = -1;
	/**
	 * The last message MsgSyncTask newly saved to the database.
	 */
	ChatMessage lastMessage = null;
	private int mode = 1;
	private ChatMessageDao dbHelper = null;
	/**
	 * Set true by the receiver and never set back to false, so once one tick has found the service
	 * running, later ticks never start it.
	 */
	private boolean serviceRunning = false;
	/**
	 * Static, so it outlives a single service instance. requestMsgList sets it true, and the first
	 * non-empty "10011" reply sets it false. Each request's items are therefore handled at most
	 * once.
	 */
	private static boolean firstLoad = true;
	private SharedPreferences msgPrefs;
	private SharedPreferences.Editor prefsEditor ;
	/**
	 * Server timestamp of the last received message list, saved under "dt" in msgdt.xml. It is "0"
	 * until a reply has been saved, and each poll sends it as "dt".
	 */
	String syncDt;
	/**
	 * Stored messages, sorted oldest first by ChatMessageComparator.
	 */
	List<ChatMessage> chatMessages;
    @Override
    public void onCreate() {
    	super.onCreate();
    	serviceContext = this;
    	app = (BaseApplication)getApplicationContext();
    	msgPrefs = this.getSharedPreferences("msgdt.xml", MODE_PRIVATE);
    	syncDt = msgPrefs.getString("dt","0");
    	IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
		registerReceiver(new MyBroadcastReceiver(), filter);
		try {
			// If this throws, dbHelper stays null. queryAll below then throws too and its catch
			// swallows it. onStartCommand tries to get the DAO again.
			dbHelper = ChatMessageDao.getInstance(getApplicationContext());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		handler = new Handler();
		try {
			chatMessages =  dbHelper.queryAll();
			if(chatMessages!=null && chatMessages.size()>=1){
				Collections.sort(chatMessages, new ChatMessageComparator(this));
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Both tasks are posted to this Handler, created on the thread running onCreate. They
		// therefore never run at the same time as each other.
		handler = new Handler();
		pollTask = new MsgPollTask(this);
		// A delay of 0 runs each task as soon as the thread is free. The poll task was posted
		// first, so it runs first.
		handler.postDelayed(pollTask , 0L);
    	syncTask = new MsgSyncTask(this);
    	handler.postDelayed(syncTask, 0L);
    }
    
    public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The time tick arrives once a minute. The running-service list is searched by the
			// fully qualified class-name string.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				List<ActivityManager.RunningServiceInfo> runningServices= activityManager.getRunningServices(Integer.MAX_VALUE);
				for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices) {
					if ("cn.teltaren.xxt.service.MsgService".equals(runningServiceInfo.service.getClassName())) {
						serviceRunning = true;
					}
				}
				if(!serviceRunning){
					Intent i = new Intent(context,MsgService.class);
					context.startService(i);
				}
			}
		}
	}

	/**
	 * Ten seconds, used as the repeat interval by both tasks.
	 */
	long pollDelay = 1000 * 10L;
	Handler handler;

	Runnable pollTask;

	private Runnable syncTask;

	/**
	 * False while a request is waiting for its reply. It is set true again only by a result whose
	 * command is neither "10061" nor "100023".
	 */
	private boolean canRequest = true;


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
		// With an empty user id, polling stops and the service asks not to be restarted after
		// being killed. The default role's user id 112 means no one is logged in.
		Role current = BaseApplication.getRole();
		userId = current == null || current.getUserId() == 112 ? "" : String.valueOf(current.getUserId());
		if ("".equals(userId)) {
			handler.removeCallbacks(pollTask);
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
           	// Only the user id is checked here. A missing role or the default id 112 both count as
           	// logged out.
           	activityManager.killBackgroundProcesses(getPackageName());
        	return MsgService.START_NOT_STICKY;
        } else {
        	// A start with a logged-in user polls again if a start without one had stopped it.
        	handler.removeCallbacks(pollTask);
        	handler.postDelayed(pollTask, 0L);
        	// Covers the case where onCreate failed to get the DAO.
        	if (dbHelper == null) {
    			try {
    				dbHelper = ChatMessageDao.getInstance(MsgService.this);
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    		}
        	return MsgService.START_STICKY;
    	}
	}



	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(pollTask);
		handler.removeCallbacks(syncTask);
		super.onDestroy();
	}

	private void requestMsgList(String dt) {
		if (canRequest ) {
			canRequest = false;
			// Re-arms the one-time handling of the next "10011" reply.
			firstLoad = true;
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("cmd", "10011");
			map.put("dt", dt);
			MessageRequestApi.getInstance(getApplicationContext()).requestMessageList(getApplicationContext(), map, this);
			
			
		}
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject response, int status) {
		// Replies to the homework and level commands do not free the message-list request slot.
		// Any other reply does.
		if(!cmd.equals("10061") && !cmd.equals("100023")){
			canRequest = true;
		}
		try {
			// A status of 1 or a "cmd" of -1 means failure. A null response throws here and is
			// caught at the end.
			if (status == 1 || response.getInt("cmd") == -1) {
				return;
			}

			//添加作业列表继电器广播
			if ("10061".equals(cmd)) {
				HomeworkList hList=FastJsonUtil.parseObject(response.toString(), HomeworkList.class);
				List<HomeworkListBean> hItems=hList.getItems();
				// The data-change broadcast is sent only when the homework list is non-empty.
				if (hItems != null && hItems.size()>0) {
					Collections.sort(hItems, new HomeworkComparator());
					Intent intent=new Intent();
					intent.putExtra("homeworkchange",true);
					intent.putExtra("HasDateChange", true);
					intent.setAction(AppConstants.ACTION_DATA_CHANGE);
					sendBroadcast(intent);
				}
				
			}
			
			if ("100023".equals(cmd)) {
				if (response.has("level")) {
					int level = response.getInt("level");
					// If the level in the reply differs from the current role's level, the user
					// sees a toast and is logged out.
					if (level != BaseApplication.getRole().getLevel()) {//角色变了
						Toast.makeText(getApplicationContext(),"权限发生变化，请重新登录！",Toast.LENGTH_LONG).show();
						logout();
					} 
				}
			}
			if ("10011".equals(cmd)) {
				// The list is parsed twice. The shared copy is left for MsgSyncTask to save, and
				// the local copy drives the rest of this method. The timestamp is saved even when
				// the list has no items.
				GlobalState.msgList = FastJsonUtil.parseObject(response.toString(), MsgList.class);
				syncDt = GlobalState.msgList.getDt(); 
				prefsEditor = msgPrefs.edit(); 
				prefsEditor.putString("dt", syncDt);
				prefsEditor.commit();
				MsgList messageList = FastJsonUtil.parseObject(response.toString(), MsgList.class);
				Intent changeIntent = new Intent();
				if ( messageList !=null && messageList.getItems() != null && messageList.getItems().size() > 0) {
					if(firstLoad){ 
						firstLoad = false; 
						boolean contactsUpdated = false;
						for (int i = 0; i < messageList.getItems().size(); i++) {
							// 发送类型22表示通讯录有更新
							if (messageList.getItems().get(i).getSendType() == 22) { 
								contactsUpdated = true;
								break;
							}
						}
						// A contacts update returns early, so that reply sends no data-change
						// broadcast and shows no notification.
						if(contactsUpdated){
							requestContacts();
							return;
						} else {//非通讯录更新，更新会话列表
							changeIntent.putExtra("HasDateChange", true);
							changeIntent.setAction(AppConstants.ACTION_DATA_CHANGE);
							sendBroadcast(changeIntent);
						}
						ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
						// Looks only at the package of the top task's top activity. A notification
						// is shown only when that package is not "com.kuaike.app".
						List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
						ActivityManager.RunningTaskInfo topActivity = runningTasks.get(0);
						String packageName = topActivity.topActivity.getPackageName();
						if (packageName!= null && !packageName.equals("com.kuaike.app")) {
							showNotification(messageList);
						}
						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void checkForeground(){

		ActivityManager mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTasks = mActivityManager.getRunningTasks(1);
		ActivityManager.RunningTaskInfo topActivity = runningTasks.get(0);
		String packageName = topActivity.topActivity.getPackageName();
		// GlobalState.appExited records when the top package changes. User info is requested again
		// only on the switch from another package back to "com.kuaike.app".
		if (packageName!= null && !packageName.equals("com.kuaike.app")) {
			 //退出应用标识
			GlobalState.appExited = true;
		} else {
			if(GlobalState.appExited){
				GlobalState.appExited =false;    //设置未退出应用标识
				requestUserInfo();
				
			}
			
		}

	}
	
/**
 * 重新获取用户信息   .
 */
	private void requestUserInfo() {
		// The reply comes back through onGetResult.
		UserInfoApi.getInstance(getApplicationContext()).requestUserInfo((ResultCallback) MsgService.this);
	}
	
/**
 *登出 .
 */
	private void logout() {
	   
		try {
		  
		   ContactsCache cc = BaseApplication.getContactsCache();
           if(cc == null)         
        	   cc = ContactsCache.getInstance();
		   		cc.getUserInfo().getPkName();
			   try {
					int volume =-1;
					try {
						// The sound-effects setting is read and written back unchanged. If the
						// setting does not exist, 0 is written.
						volume = Settings.System.getInt(getApplicationContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED);
					} catch (Settings.SettingNotFoundException e) {
						e.printStackTrace();
					}
					// The steps run in this order: clear the in-memory role, clear the saved role,
					// close open activities, then open the login screen.
					BaseApplication.setRole((Role) null);
					Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED,volume == -1?0:volume);
					RoleSerializableUtil.serializePerson(getApplicationContext(), null);
				  
				  	XXTBaseActivity.exit();
				
				} catch (Exception e) {
				e.printStackTrace();
				}
			   
			   Intent intent = new Intent(MsgService.this ,LoginActivity.class);
		  		// Starting an activity from a service context needs a new task.
		  		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		  		getApplicationContext().startActivity(intent);
		   } catch (Exception e) {
				e.printStackTrace();
		   }
		
		
	}
	/**
	 * 发出提示
	 */
	private void showNotification(MsgList messageList) {
		Intent i = null;
		// Only the first item of the list decides the notification's target and text.
		ChatMessage currentMessage = messageList.getItems().get(0);
		PendingIntent pi = null;
		NotificationManager notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		Notification notification = null;
		String title = null ;
		// Routing by send type and group type: 1/0 opens a single chat, 3/20 or 3/21 a group chat,
		// and 1/22 a public account. 5 opens homework, 7 activities and 11 notices. Any other pair
		// leaves i null, so no notification is posted.
		if (currentMessage.getSendType() == 1 && currentMessage.getGroupType() == 0) {
			ContactsInformation contact = null;
			try {
				contact = ContactsDao.getInstance(getApplicationContext()).getContactById(String.valueOf(currentMessage.getSenderId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the contact is not in the local database, i stays null and no notification
			// appears.
			if (contact != null) {
				i = new Intent(getApplicationContext(), ChatActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personContacts", contact); 
				i.putExtras(bundle);
				i.putExtra("id", 0); 
			}
			if (currentMessage.getSenderName() == null) {
				title = "单聊";
			} else {
				title = currentMessage.getSenderName();
			}
		} else if (currentMessage.getSendType() == 3
				&& (currentMessage.getGroupType() == 21 || currentMessage
						.getGroupType() == 20)) {
			ContactsGroups group = null;
			try {
				group = ContactsDao.getInstance(getApplicationContext()).getGroupById(currentMessage.getGroupId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (group != null) {
				i = new Intent(getApplicationContext(), ChatActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("groups", group); 
				i.putExtras(b);
				i.putExtra("id", 0);
			}
			if (currentMessage.getGroupName() == null) {
				title = "群聊";
			} else {
				title = currentMessage.getGroupName();
			}
		} else if (currentMessage.getSendType() == 1
				&& currentMessage.getGroupType() == 22) {
			List<ChatMessage> list = null;
			try {
				list = dbHelper.getMessagesByGroupId(currentMessage.getGroupId());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			i = new Intent(getApplicationContext(), PublicAccountMessListActivity.class);
			Bundle b = new Bundle();
			b.putString("title", currentMessage.getTitle());
			// A non-numeric group id throws NumberFormatException. It reaches onGetResult's catch,
			// and no notification is shown.
			b.putInt("id", Integer.parseInt(currentMessage  
					.getGroupId()));
			// Handed over through a shared field rather than the intent. The list may be null if
			// the query failed.
			GlobalState.publicAccountMessages = list;
			i.putExtras(b);
			i.putExtra("id", 0);
			if (currentMessage.getTitle() == null) {
				title = "公众号";
			} else {
				title = currentMessage.getTitle();
			}
		} else if (currentMessage.getSendType() == 5) { // 如果消息是作业消息
			try {
				// Called with the homework message's id before the notification is built.
				dbHelper.updateMessage(currentMessage.getMsgId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			i = new Intent(getApplicationContext(),
					HomeworkListActivity.class);
			i.putExtra("id", 0);
			if (currentMessage.getSenderName() == null) {
				title = "作业";
			} else {
				title = currentMessage.getSenderName();
			}
		} else if (currentMessage.getSendType() == 7) {// 如果是活动消息
			i = new Intent(getApplicationContext(), HuoDongListActivity.class);
			i.putExtra("id", 0);
			if (currentMessage.getSenderName() == null) {
				title = "活动";
			} else {
				title = currentMessage.getSenderName();
			}
		} else if (currentMessage.getSendType() == 11) { // 如果是公告消息
			i = new Intent(getApplicationContext(), QTSchoolNoticeListActivity.class);
			title = "公告";
		}
		
		
		if (i != null) {
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent.
			// Notification id 0 replaces the earlier notification, so at most one shows.
			pi = PendingIntent.getActivity(getApplicationContext(), 0, i,PendingIntent.FLAG_CANCEL_CURRENT);
			notification = new Notification(R.drawable.gd_ic_launcher, title,System.currentTimeMillis());
			 
			String content = null;
			// Images take precedence over audio, and audio over text. A message with both shows
			// "[图片]".
			if (currentMessage.getImages() != null && currentMessage.getImages().size() >0) {
				content = "[图片]";
			} else if (currentMessage.getAudios() != null && currentMessage.getAudios().size() > 0) {
				content = "[音频]";
			} else { 
				content = currentMessage.getContent();
			}
			//设置通知的内容
			notification.setLatestEventInfo(getApplicationContext(), title,content, pi); 
			
			if (app.isNotifyEnabled()) {
				notification.defaults = Notification.DEFAULT_SOUND;
				// The pattern is in milliseconds, alternating wait and vibrate: wait 100, vibrate
				// 250, wait 100, vibrate 500.
				notification.vibrate = new long[] { 100, 250, 100, 500 };
			} 
			notificationManager.notify(0, notification); 
		}
	}
	/**
	 * 访问网络获取通讯录
	 */
	private void requestContacts(){
    	// Set to 2 while the fetch runs. onGetResultZip sets it back to 1 when the reply arrives,
    	// whatever its status.
    	GlobalState.contactsState= 2 ;
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("cmd", "10021");
		map.put("type", "1");
		ApiRequestManager.getInstance((Context) this).fetchContactsZip(map,BaseApplication.getRole().getUserId(), serviceContext, this);
	}
	
/**
 * 列表比较器
 */
private class HomeworkComparator implements Comparator{
	@Override
	public int compare(Object lhs, Object rhs) {
		HomeworkListBean hlb = (HomeworkListBean) lhs;
		HomeworkListBean hrb = (HomeworkListBean) rhs;
		return compareByDate(hlb, hrb);
	}
	
	public int compareByDate(HomeworkListBean homeworkListBean, HomeworkListBean compare) {
		// A larger dt sorts first, so the newest homework comes first.
		return homeworkListBean.getDt() < compare.getDt() ? 1 : -1;
	}
}
	@Override
	public void onGetResultZip(String url, String cmd, byte[] buffer,
			int status) {
    	GlobalState.contactsState= 1 ;
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(buffer));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int n;
			byte[] b = new byte[BUFFER_SIZE];
			// Unzips in 5120-byte chunks into memory.
			while ((n = in.read(b, 0, BUFFER_SIZE)) != -1) {
				out.write(b, 0, n);
			}
			byte[] resBuffer = out.toByteArray();
			out.close();
			in.close();
			// Decoded with the platform default charset.
			ContactsBean contacts = parseContacts(new String(resBuffer));
			if(contacts!=null){
				try{
					contacts.setUserId(BaseApplication.getRole().getUserId());
					ContactsDao.getInstance(serviceContext).saveContacts(contacts);
					// The preferences file is named per user id and user type, so each account
					// keeps its own update flag.
					contactsPrefs = getSharedPreferences(BaseApplication.getRole().getUserId() + "_" + BaseApplication.getRole().getUserType() + "_" + "isupdatecontacts.xml", Context.MODE_PRIVATE);
					String date =new SimpleDateFormat("yyyyMMdd hh:mm:ss").format(new Date());
		    		// Keeps the first eight characters, the yyyyMMdd part of the formatted time.
		    		date = date.substring(0, 8);
		    		SharedPreferences.Editor editor = contactsPrefs.edit();
		    		editor.putBoolean("isupdatecontacts", true);
		    		editor.putString("datestring", date);
		    		editor.commit();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} else if(contacts==null){ //如果通讯录为空，创建默认的通讯录
				contacts = new ContactsBean();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when parsing throws. The exception is swallowed, so the caller only sees null.
	 */
	private static ContactsBean parseContacts(String json) {
		ContactsBean contacts = null;
		try {
			contacts = FastJsonUtil.parseObject(json, ContactsBean.class);
			LogUtil.showLog("MainActivity", "通讯录数据=="+json);
		} catch (Exception e) {
			
		}
		return contacts;
	}
	
	/**
	 * 轮询：向服务器要 syncDt 之后的消息（10011），每 pollDelay 一次。
	 */
	private static class MsgPollTask implements Runnable {
		private final MsgService service;

		MsgPollTask(MsgService service) {
			this.service = service;
		}

		@Override
		public void run() {
			// Skipped inside requestMsgList while a request is still waiting for its reply. The
			// task reschedules itself either way.
			service.requestMsgList(service.syncDt);
			service.handler.postDelayed(this, service.pollDelay);
		}
	}

	/**
	 * 同步：把取到的消息（GlobalState.msgList）存进用户库，已存过的与通讯录更新（sendType 22）除外；
	 * 再看应用是否回到前台。每 pollDelay 一次。
	 */
	private static class MsgSyncTask implements Runnable {
		private final MsgService service;

		MsgSyncTask(MsgService service) {
			this.service = service;
		}

		@Override
		public void run() {
			// The shared list is taken and cleared before saving, so each fetched list is saved
			// once. A reply arriving later waits for the next run.
			MsgList fetched = GlobalState.msgList;
			GlobalState.msgList = null;
			try {
				for (int i = 0; fetched != null && fetched.getItems() != null && i < fetched.getItems().size(); i++) {
					ChatMessage message = fetched.getItems().get(i);
					// Messages already stored, matched by msgId, are skipped. So are
					// contacts-update messages.
					if (message.getSendType() != 22 && !service.dbHelper.isMessageExists(message.getMsgId())) {
						service.dbHelper.saveMessage(message);
						service.lastMessage = message;
					}
				}
				// Runs on every cycle, even when no list was waiting.
				service.checkForeground();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Outside the try, so the task keeps repeating even after an exception.
			service.handler.postDelayed(this, service.pollDelay);
		}
	}

	/**
	 * 按时间从旧到新排消息。
	 */
	private static class ChatMessageComparator implements Comparator<ChatMessage> {

		ChatMessageComparator(Context context) {
		}

		@Override
		public int compare(ChatMessage lhs, ChatMessage rhs) {
			return lhs.getDt() < rhs.getDt() ? -1 : (lhs.getDt() == rhs.getDt() ? 0 : 1);
		}
	}
}
