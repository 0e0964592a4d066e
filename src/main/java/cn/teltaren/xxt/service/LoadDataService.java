/*
 * Runs as a sticky background service that listens for private broadcasts and hands each request
 * to the IM thread manager as a MessageTask, which then does its work on a worker thread. A
 * home-load request rebuilds menuItems from the newest stored message in each category and
 * broadcasts the list back as ACTION_HOME_DATA. A new-data request filters incoming IM entities
 * and saves them through ChatMessageDao; the save callback onSaveResult then drives
 * notifyNewMessages and showNotification. currentRole and pkgName are refreshed in onCreate and on
 * every broadcast, and all these paths read them. One home load is also queued right after
 * creation.
 */
package cn.teltaren.xxt.service;

import cn.teltaren.xxt.R;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.IStudyMessBean;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.MessageSaveCallBack;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.util.EventBusUtil;
import cn.teltaren.xxt.utils.MessageTimeComparator;
import cn.teltaren.xxt.utils.UserActionLogger;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.IMManager;
import cn.torsalio.im.utils.IMThreadManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收消息相关广播，组装首页数据并显示新消息通知的Service
 *
 */
public class LoadDataService extends Service implements ResultCallback,MessageSaveCallBack{
	
    /**
     * Home rows, each a map of String keys such as name, type, context, time, unRead and image.
     * Each buildHomeMenu run clears and refills this same list, and the list itself is passed as
     * the broadcast extra.
     */
    private List<Map<String, String>> menuItems = new ArrayList<Map<String, String>>();
	/**
	 * Reassigned on every broadcast and every home build. buildHomeMenu uses it without a null
	 * check, so a failed getInstance leaves either the previous value or null in place.
	 */
	private ChatMessageDao dbHelper = null;

	/**
	 * Collects the items from every public-account detail reply and is not cleared anywhere in
	 * this class, so each save in onGetResult passes every item received so far.
	 */
	private ArrayList<PublicCountDetailsList> publicCountDetails = new ArrayList<PublicCountDetailsList>();
 
	/**
	 * Configured package name. It selects which home rows buildHomeMenu builds and feeds the
	 * action prefix from buildActionName; it stays empty until onCreate or a broadcast fills it.
	 */
	private String pkgName = "";
	
	private Context appContext;
	
	int startCount = 1;
	
	/**
	 * Set and cleared by the receiver's pause and resume branches.
	 */
	boolean paused = false;
	
	private MessageReceiver messageReceiver;
	/**
	 * The last task handed to the thread manager, replaced by every broadcast and by
	 * DelayedInitTask.
	 */
	private MessageTask currentTask = null;
	
	/**
	 * Created in onCreate on the thread that creates the service; notifyNewMessages posts its
	 * delayed retry here.
	 */
	private Handler handler;
	
	private EventBusUtil.RefreshEvent callback;
	
	/**
	 * Static guard: 0 means no delayed notification is pending. It becomes 1 when one is posted
	 * and returns to 0 when that one runs, so saves that arrive meanwhile schedule nothing of
	 * their own.
	 */
	static int delayedPostCount = 0;
	
	private Runnable delayedTask;
	
	/**
	 * Static so that HomeworkDetailCallback can read it. It is refreshed from BaseApplication in
	 * onCreate and on each broadcast, and most paths dereference it without a null check.
	 */
	static Role currentRole = null;
	 
	private BaseApplication application;
	
    /**
     * Newest article from the type-22 list. It is assigned only when that list is non-empty, so
     * otherwise it keeps the value from an earlier build.
     */
    private SendGroupsMsgBean latestArticle; 
    private List<SendGroupsMsgBean> groupMsgList;
	
    private IMManager imManager;
    
	/**
	 * onBind returns this null, so clients cannot bind to the service.
	 */
	private IBinder binder = null;
	
	/**
	 * IMMessageEntity消息处理任务线程
	 *
	 */
 	private class MessageTask implements Runnable{
 		
 		private List<IMMessageEntity> messages;
 		private String action; 		
		
 		public MessageTask(String action,List<IMMessageEntity> messages){
 			this.action = action;
 			this.messages = messages;
 		}
		
		@Override
		public void run() {
			// Runs on the thread manager's thread. The action picks the job, and messages is read
			// only for ACTION_NEW_DATA; the other actions pass null. ACTION_STATE does nothing.
			if (action.equals(ActionNames.ACTION_LOAD_HOME)) {
				buildHomeMenu();
			}
			else if (action.equals(ActionNames.ACTION_NEW_DATA)) {
				handleIncomingMessages(messages);
			}else if (action.equals(ActionNames.ACTION_STATE)) {
				noop();
			}			
		}
 		
 	}
 	
 	/**
 	 * 
 	 * 私广播监听处理
 	 *
 	 */
	private class MessageReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context,Intent intent) {
			
			// Shared state is refreshed before any task starts, so the task below reads the
			// current role and package name.
			currentRole = BaseApplication.getRole();
			pkgName = BaseApplication.getConfig().getPkName();
			
			try {
				dbHelper = ChatMessageDao.getInstance(application);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			String action = intent.getAction(); 
			
			if (action.equals(ActionNames.ACTION_LOAD_HOME)) { //加载首页数据
	    		currentTask = new MessageTask(ActionNames.ACTION_LOAD_HOME,null);
	    		IMThreadManager.getInstance().start(currentTask);
			}else if(action.equals(ActionNames.ACTION_NEW_DATA)){ //接收
				// The sender must put a List of IMMessageEntity under the newdata extra; if the
				// extra is missing, this yields null.
				List<IMMessageEntity> messages = (List<IMMessageEntity>) intent.getSerializableExtra("newdata");
				currentTask = new MessageTask(ActionNames.ACTION_NEW_DATA, messages);
				IMThreadManager.getInstance().start(currentTask);
			}else if (action.equals(ActionNames.ACTION_STATE)) {
				currentTask = new MessageTask(ActionNames.ACTION_STATE,null);
				IMThreadManager.getInstance().start(currentTask);
			}else if (action.equals(ActionNames.ACTION_PAUSE)) {
				// Pause and resume only flip the flag and start no task.
				paused = true;
			}else if (action.equals(ActionNames.ACTION_RESUME)) {
				paused = false;
			}
		}
		
	}

	/**
	 * onBind
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * onCreate
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		currentRole = BaseApplication.getRole();
		pkgName = BaseApplication.getConfig().getPkName();
		application = (BaseApplication)getApplication();
		handler = new Handler();

		imManager = IMManager.getInstance(this);
		
		// Queues the first home build; DelayedInitTask starts it.
		startDelayedInit();
	}


	/**
	 * onStartCommand.
	 * 
	 * @param intent the intent
	 * @param flags the flags
	 * @param startId the start id
	 * 
	 * @return the int
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		//监听广播
		IntentFilter filter = new IntentFilter();
		// The filter is rebuilt on every start call, but the null check below registers the
		// receiver only once, so repeated startService calls add no duplicate receivers.
		filter.addAction(ActionNames.ACTION_LOAD_HOME);
		filter.addAction(ActionNames.ACTION_STATE);
		filter.addAction(ActionNames.ACTION_NEW_DATA);
		filter.addAction(ActionNames.ACTION_PAUSE);

		if(messageReceiver == null){
			messageReceiver = new MessageReceiver();
			registerReceiver(messageReceiver, filter);
		}

		// Asks the system to recreate the service after it is killed. The intent may then be null,
		// and this method never reads it.
		return START_STICKY;
	}

	
	private void noop(){
		
	}
	
	/**
	 * 处理新消息
	 * @param messages
	 */
	private void handleIncomingMessages(List<IMMessageEntity> messages) 
	{ 
		// An empty list does nothing at all, not even a save call.
		int len = messages.size();
		
		if(len > 0){
			ArrayList<ChatMessage> msgList = new ArrayList<ChatMessage>();
			List<ContactsGroups> myGroups = BaseApplication.getContactsGroups();
			 
			for (int i = 0; i < len; i++) {
				
				IMMessageEntity iMMessageEntity = messages.get(i); 
				// Only entities whose bizType is private are handled; all others are skipped.
				if(!iMMessageEntity.getBizType().equals("private")){
					continue;
				}
				
				String payload = iMMessageEntity.getPayload();
				String muuid = iMMessageEntity.getMuuid();
				long createTime = iMMessageEntity.getCreateTime();
				ChatMessage msg = new ChatMessage();
				
				if(payload == null){
					continue;
				}
				
				// The payload JSON fills the message, then the entity's createTime and muuid
				// overwrite its dt and msgId.
				msg = FastJsonUtil.parseObject(payload, ChatMessage.class);
				msg.setDt(createTime);
				msg.setMsgId(muuid);
				
				// Chat messages go through a dedupe check and then role and group filtering.
				// System messages, in the branch below, only get the dedupe check.
				if(iMMessageEntity.getBizSys().equals("chat")){	
					
					try {
						//判断是否已存在
						if(ChatMessageDao.getInstance(appContext).isMessageExists(iMMessageEntity.getMuuid())){
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					//确认身份
					if(
							BaseApplication.getLoginName() == null || 
							BaseApplication.getRole() == null 
						  ){
						// With no login name or no role the message is dropped. The checks below
						// compare against the static currentRole, not the value tested here.
						continue;
					}else{
						//确认消息
						if( currentRole.getUserId() == Integer.parseInt(msg.getReceiverId()) || 
							currentRole.getUserId() == msg.getSenderId() || 
							!msg.getGroupId().equals("0")){
		
							if(currentRole.getUserId() == Integer.parseInt(msg.getReceiverId())){		
								if(msg.getGroupId()!=null && !msg.getGroupId().equals("0")){ 
									
									if(myGroups != null && myGroups.size() > 0){
										// matches counts groups with an equal id; only whether it
										// is above zero matters. A null or empty myGroups drops
										// every group message.
										int matches = 0;
										for(ContactsGroups cg : myGroups){
											if(msg.getGroupId().equals(cg.getId())){
												matches += 1;
											}
										}
										
										if(matches > 0){
											msgList.add(msg);
										}
									}
																		
								}else{
									msgList.add(msg);
								}
									
							}else{	
								if(currentRole.getUserId() == msg.getSenderId()){
									continue;
								}else{
									if(myGroups != null && myGroups.size() > 0){
										int matches = 0;
										for(ContactsGroups cg : myGroups){
											if(msg.getGroupId().equals(cg.getId())){
												matches += 1;
											}
										}
										
										if(matches > 0){
											msgList.add(msg);
										}
									}	
								}
							}
							
						}else{
							continue;
						}							
					}
										
				}else if(iMMessageEntity.getBizSys().equals("system")){
					
					try {
						//判断是否已存在
						if(ChatMessageDao.getInstance(appContext).isMessageExists(iMMessageEntity.getMuuid())){
							continue;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// System messages skip role and group filtering once they pass the dedupe
					// check.
					msgList.add(msg);
				}
				
			}
			
			// Called even when every entity was filtered out, so saveMessages may receive an empty
			// list.
			submitMessages(msgList); 
		}
	}
	
	
	
	/**
	 * 保存消息
	 * @param list
	 */
	private void submitMessages(ArrayList<ChatMessage> list){
        try {
			// Passes this service as the MessageSaveCallBack, so onSaveResult gets the saved list
			// and decides on notifications.
			ChatMessageDao.getInstance(this).saveMessages(list, this , "getmessage", "10011", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * 获取首页数据，封装数据
	 */
	private void buildHomeMenu(){
 
		// Clearing first means every run rebuilds all rows from the DAO. The list is a field and
		// this runs on the worker thread.
		menuItems.clear();
				
		try {
			dbHelper = ChatMessageDao.getInstance(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		SendGroupsMsgBean latestMsg = null;

		Map<String, String> workInfo = new HashMap<String, String>();
		workInfo.put("name", "作业");
		workInfo.put("type", "2");
		// Homework row (type 2) built from the latest stored message of type 7.
		latestMsg = dbHelper.getLatestMessage(7);
		// No stored message, or user id 112 or -1, gives placeholder text with no time or unRead
		// keys. The wording depends on whether userType is 1.
		if (latestMsg == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
			if(currentRole.getUserType()==1){
				workInfo.put("context", "还没收到家长的反馈~");
			}else{
				workInfo.put("context", "老师还没有布置新的作业~");
			}
		} else {
			workInfo.put("time", latestMsg.getDt() + "");
			workInfo.put("context", latestMsg.getContent());
			workInfo.put("unRead", latestMsg.getUnreadcount() + "");
		}
		// Drawable ids are stored as decimal strings because every map value is a String.
		workInfo.put("image",	R.drawable.h_send_homework	+ "");
		menuItems.add(workInfo);

		
		SendGroupsMsgBean latestChat = dbHelper.getLatestChatMsg();
		Map<String, String> chatInfo = new HashMap<String, String>();

		chatInfo.put("name", "聊天");
		chatInfo.put("type", "9");
		chatInfo.put("image", R.drawable.h_group_icon + "");

		// Same placeholder rule as the homework row. Otherwise the context is sender name plus
		// content, with the unread count and time.
		if (latestChat == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
			chatInfo.put("context", "暂时没有新的聊天~");
	 
		} else {
			if (TextUtils.isEmpty(latestChat.getContent())) {
				chatInfo.put("context", latestChat.getSenderName() + ": ");
			} else {
				chatInfo.put("context",latestChat.getSenderName() + ": "+ latestChat.getContent());
			}
			chatInfo.put("unRead", latestChat.getUnreadcount() + "");
			chatInfo.put("time", String.valueOf(latestChat.getDt()));
			// The media checks run after the text is set, so an image marker overrides an audio
			// marker, which overrides the text. A message with both audio and images shows the
			// image marker.
			if(latestChat.getAudios()!=null&&latestChat.getAudios().size()>0){
				chatInfo.put("context", "[音频]");
			}
			if(latestChat.getImages()!=null&&latestChat.getImages().size()>0){
				chatInfo.put("context", "[图片]");
			}
		}
		menuItems.add(chatInfo);
		
		// Under the Guangdong package name one notice row is built from type 4, with its label
		// chosen by userType. Other packages build an SMS row and also load the article list.
		if (pkgName.equals("cn.teltaren.xxt.guangdong")) {
			//广东版只显示班级通知
			Map<String, String> sms = new HashMap<String, String>();
			if(currentRole.getUserType()==1){
				sms.put("name", "通知");
				latestMsg = dbHelper.getLatestMessage(4);
				// The null test comes first, so getContent is never called on a null message.
				// Empty or null content gives the placeholder.
				if (latestMsg == null || "".equals(latestMsg.getContent())|| latestMsg.getContent()==null) {
					sms.put("context", "暂时没有新的通知~");
				}else{
					sms.put("context", latestMsg.getSenderName()+":"+latestMsg.getContent());
				}
				
				sms.put("type", "15");
				sms.put("image", R.drawable.h_class_notic + "");
				// unRead falls back to "0" when there is no message, unlike the other rows, which
				// omit the key.
				sms.put("unRead", latestMsg==null?"0":latestMsg.getUnreadcount() + "");
				menuItems.add(sms);
			}else{
				Map<String, String> shortMessage = new HashMap<String, String>();
 				shortMessage.put("type", "15");
				SendGroupsMsgBean sendGroupsMsgBean = dbHelper.getLatestMessage(4); //班级通知类型是4
				shortMessage.put("name", "老师说");
				if (sendGroupsMsgBean == null || "".equals(sendGroupsMsgBean.getContent())||sendGroupsMsgBean.getContent()==null)
					shortMessage.put("context", "您还没有收到新的老师说~");
				else
					shortMessage.put("context", sendGroupsMsgBean.getSenderName()+":"+sendGroupsMsgBean.getContent());
					// These two puts sit outside the unbraced else despite their indentation, so
					// they run in both cases.
					shortMessage.put("image",R.drawable.h_class_notic + "");
					shortMessage.put("unRead",sendGroupsMsgBean==null?"0":sendGroupsMsgBean.getUnreadcount() + "");
				menuItems.add(shortMessage);
 				
			}
			
		} else {
		    //文章数量
		    try {
		       // Type 22 holds articles, sorted newest first so that index 0 is the latest. Any
		       // exception in this block is logged, and the SMS row is then not added.
		       groupMsgList= dbHelper.getMsgListByType(22);
		       if(groupMsgList.size()>0){
					Collections.sort(groupMsgList, new GroupMsgComparator(this));
					latestArticle = groupMsgList.get(0);
				}
			
				Map<String, String> sms = new HashMap<String, String>();
				if(currentRole.getUserType()==1){
					// Parents (userType 1) read type 4; everyone else reads type 6.
					latestMsg = dbHelper.getLatestMessage(4);
					sms.put("name", "短信");
				}else{
					latestMsg = dbHelper.getLatestMessage(6);
					sms.put("name", "老师说");
				}
				sms.put("type", "5");
			    sms.put("context", latestMsg == null || "".equals(latestMsg.getContent()) || latestMsg.getContent() == null?"您还没有收到新短信~":latestMsg.getSenderName()+":"+latestMsg.getContent());
				// time and unRead are added only for a real message and a user id other than 112
				// or -1.
				if (latestMsg != null&& !(currentRole.getUserId() == 112||(currentRole.getUserId() == -1))){
					sms.put("time", String.valueOf(latestMsg.getDt()));
					sms.put("unRead", latestMsg.getUnreadcount() + "");
				}	
				sms.put("image", R.drawable.h_msg_icon + "");
				menuItems.add(sms);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Public-account row shared by all packages; its name and position in the list are set
		// further down per package.
		Map<String, String> publicAccountInfo = new HashMap<String, String>();
		publicAccountInfo.put("type", "6");
		publicAccountInfo.put("image", R.drawable.h_public_accont_icon + "");

		if (latestArticle == null|| currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
			publicAccountInfo.put("context", "暂时没有新文章~");
		} else {
			publicAccountInfo.put("time", String.valueOf(latestArticle.getDt()));
			publicAccountInfo.put("context", latestArticle.getContent());
			// unRead here is the size of the type-22 list, so three stored articles show 3.
			publicAccountInfo.put("unRead", String.valueOf(groupMsgList.size()));
		    // Starts an asynchronous request for the latest article's group. The reply arrives in
		    // onGetResult because this service is the callback.
		    ApiRequestManager.getInstance(appContext).requestPublicDetails(latestArticle.getGropuId(), 2, 100, 0L, this);
		}
		
		//广东版首页显示每周精选，部分首页显示公众号
		if (pkgName.equals("cn.teltaren.xxt.guangdong")) {
			publicAccountInfo.put("name", "每周精选");
			List<IStudyMessBean> data = new ArrayList<IStudyMessBean>();
			try {
				data = ChatMessageDao.getInstance(getApplicationContext()).getIStudyMessList(currentRole.getUserId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			menuItems.add(publicAccountInfo);
			
			Map<String, String> istudyMessInfo = new HashMap<String, String>();
			istudyMessInfo.put("name", "热门话题");
			istudyMessInfo.put("type", "7");
			istudyMessInfo.put("image", R.drawable.istudy_mess_icon + "");

			// Placeholder for user id 112 or -1, or when the list is null or empty.
			if (currentRole.getUserId() == 112||(currentRole.getUserId() == -1) || data==null || data.size() <=0) {
				istudyMessInfo.put("context", "暂时没有话题精选~");
			} else {
				// Title and time come from the first entry in the order the DAO returns them.
				IStudyMessBean item = data.get(0);
				istudyMessInfo.put("context", item.getATitle());
				istudyMessInfo.put("time", item.getDateCreate()+"");
			    // Counts entries with isRead equal to 0, capped at 10: fourteen unread show 10.
			    int unRead = 0;
			    for (IStudyMessBean vo: data) {
					if (vo.getIsRead() == 0) {
						unRead++;
					}
				}
			    if (unRead > 10) {
					unRead = 10;
				}
			    data.clear();
				istudyMessInfo.put("unRead", unRead + "");
			}
			menuItems.add(istudyMessInfo);
		
		} else {
			if(pkgName.equals("teltaren.xxt.gz")) {
				
				publicAccountInfo.put("name", "资讯");
	 	        publicAccountInfo.put("image", R.drawable.h_public_zixun_icon + "");
                menuItems.add(publicAccountInfo);	
                
				//校园公告
				Map<String, String> schoolNotice = new HashMap<String, String>();
				schoolNotice.put("name", "校园公告");
 				schoolNotice.put("type", "7");
				schoolNotice.put("image", R.drawable.f_school_notice+ "");
				
                SendGroupsMsgBean schoolNoticeBean = dbHelper.getLatestMessage(9);//取校园公告类型是9
                
                if(schoolNoticeBean == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
					schoolNotice.put("context", "暂时没有新公告~");
                	
				} else {
					schoolNotice.put("time", schoolNoticeBean.getDt() + "");
					schoolNotice.put("context", schoolNoticeBean.getContent());
					schoolNotice.put("unRead", schoolNoticeBean.getUnreadcount() + "");
				}
                
                menuItems.add(schoolNotice);
                
				Map<String, String> schoolNews = new HashMap<String, String>();
				schoolNews.put("name", "和校园新闻");
				schoolNews.put("type", "10");
				
				SendGroupsMsgBean newsBean = dbHelper.getLatestMessage(10);
				
				if(newsBean == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
					schoolNews.put("context", "暂时没有新新闻~");
					
				} else {
					schoolNews.put("time", newsBean.getDt() + "");
					schoolNews.put("context", newsBean.getContent());
					schoolNews.put("unRead", newsBean.getUnreadcount() + "");
				}
				
				schoolNews.put("image", R.drawable.xiaoyuan_news_bg + "");
				
		         // For user id 112 or -1 the news row is inserted at index 0; otherwise it is
		         // appended.
		         if(currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
		        	 menuItems.add(0, schoolNews);				 
		         } else {
        			 menuItems.add(schoolNews);
		         }

				//平安E校
				Map<String, String> attendance = new HashMap<String, String>();
				attendance.put("name", "平安E校");
				attendance.put("type", "11");
				
				SendGroupsMsgBean attendanceBean = dbHelper.getLatestMessage(11);
				
				if(attendanceBean == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
				 	attendance.put("context", "暂时没有新考勤记录~");
					
				} else {
					attendance.put("time", attendanceBean.getDt() + "");
					attendance.put("context", attendanceBean.getContent());
					attendance.put("unRead", attendanceBean.getUnreadcount() + "");
				}
				
				attendance.put("image", R.drawable.h_public_pingan_icon + "");
 				menuItems.add(attendance);
				
			} else {
 			    // Any other package name gets only the public-account row here.
 			    publicAccountInfo.put("name", "公众号"); 
 			    menuItems.add(publicAccountInfo);
			}
			
		}
		// Sorting happens before the activity row is added, so that row stays first whatever its
		// time.
		Collections.sort(menuItems, new MessageTimeComparator());

		if (pkgName.equals("cn.teltaren.xxt.guangdong")) {
			// 活动显示在首页第一位
			Map<String, String> activityInfo = new HashMap<String, String>();
			activityInfo.put("name", "活动");
			activityInfo.put("type", "8");
			activityInfo.put("image", R.drawable.act_icon + "");
			latestMsg = dbHelper.getLatestMessage(8);
			// The DAO activity text is used only on the placeholder path. An empty string there
			// falls back to the fixed text.
			String debateContext = dbHelper.getActivityContent(currentRole.getUserId());
			if (latestMsg == null || currentRole.getUserId() == 112||(currentRole.getUserId() == -1)) {
				if (!debateContext.equals("")) {
					activityInfo.put("context", debateContext);
				} else {
					activityInfo.put("context", "暂时没有新的活动~");
				}
			} else {
				activityInfo.put("context", latestMsg.getContent());
				activityInfo.put("unRead", latestMsg.getUnreadcount() + "");
			}
			menuItems.add(0, activityInfo);

		}

	    // Receivers of ACTION_HOME_DATA read the whole menu from the data extra.
	    Intent intent = new Intent();
	 	intent.setAction(ActionNames.ACTION_HOME_DATA);
		intent.putExtra("data", (Serializable) menuItems);
		sendBroadcast(intent);		 	
	}
	
	/**
	 * 销毁service
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Removes currentTask from this handler; the delayed notification runnable is posted on
		// the same handler.
		handler.removeCallbacks(currentTask);
		
		if(messageReceiver!=null){
			// Unregisters only when onStartCommand registered the receiver, because unregistering
			// an unknown receiver throws IllegalArgumentException.
			unregisterReceiver(messageReceiver);
		}
	}

	@Override
	public void onGetResult(String requestId, String action, JSONObject jPacket,
			int errorCode) {
		 
		try {
			// In effect only errorCode 0 with a cmd other than -1 is handled, and only cmd 10028.
			// A packet without cmd makes getInt throw JSONException, which is caught below.
			if(errorCode != 1){
				if(jPacket != null && jPacket.getInt("cmd") != -1){
					if(errorCode == 0){
						if(jPacket.getInt("cmd") == 10028){
							PublicCountDetailBean pcd = FastJsonUtil.parseObject(jPacket.toString(), PublicCountDetailBean.class);
							if(pcd != null){
								if(pcd.getItems() != null){
									for(PublicCountDetailsList pcdl : pcd.getItems()){
										// Appends to the shared field, so the save below includes
										// items from earlier replies as well.
										publicCountDetails.add(pcdl);
									}
									
									try {
										ContactsDao.getInstance(appContext).savePublicDetails(publicCountDetails);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
							
						}
					}
				}
			}
		}catch (JSONException e) {
			e.printStackTrace();
		}		
		
	}

	@Override
	public void onSaveResult(String requestId, String action,
			ArrayList<ChatMessage> msgList, int errorCode) {
		// errorCode is ignored; any non-empty saved list leads to a notification attempt.
		if(msgList!=null&&msgList.size()>0){
			notifyNewMessages(msgList); 
		}
	}
	
	/**
	 * 未进入界面情况下，显示通知
	 * @param msgList
	 */
	private void notifyNewMessages(final ArrayList<ChatMessage> msgList){ 
		
	    // Not delayed: broadcast a data change, then show a notification only when the top
	    // activity of the foreground task belongs to none of the listed package names.
	    if(!GlobalState.delayNotify){
			Intent intent = new Intent();
			intent.putExtra("HasDateChange", true);
			intent.setAction(ActionNames.ACTION_DATA_CHANGED);
			appContext.sendBroadcast(intent);
			
			ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<RunningTaskInfo> rti = am.getRunningTasks(1);
			ComponentName cn = rti.get(0).topActivity;
			String pkgName = cn.getPackageName();
			if (pkgName != null) {
				if (!pkgName.equals("cn.teltaren.xxt")
						&& !pkgName.equals("cn.teltaren.xxt.guangdong")
						&& !pkgName.equals("cn.teltaren.xxt.zhejiang")
						&& !pkgName.equals("cn.teltaren.xxt.android.teacher")
						&& !pkgName.equals("teltaren.xxt.gz")
						&& !pkgName.equals("cn.qtong.xxt.shandong")
						&& !pkgName.equals("cn.teltaren.xxt.hebei")
						&& !pkgName.equals("com.kuaike.app")) {
					showNotification(msgList);
				}
			}	
		}else{			
			// Delayed: the first call schedules a rerun with this msgList after 5000*2 = 10000 ms.
			// Calls made while one is pending schedule nothing, so their lists get no notification
			// from this path.
			if(delayedPostCount == 0){ 
				delayedPostCount +=1;
				delayedTask = new Runnable() {
					@Override
					public void run() {
						// The guard is reset before the rerun, so if delayNotify is still true,
						// the rerun schedules itself again.
						delayedPostCount = 0;
						notifyNewMessages(msgList); 
					}	
				};
				handler.postDelayed(delayedTask, 5000*2);				 
			} 
		}
	}
	
    
    /**
     * 显示通知
     */
    private void showNotification(ArrayList<ChatMessage> list){ 
    	
    	// Only the first saved message decides the notification. onSaveResult guarantees the list
    	// is non-empty.
    	ChatMessage message = list.get(0);
    	
    	List<ChatMessage> data = null;
    	
    	Intent notifyIntent = null;
		CharSequence title = null;
		
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// sendType and groupType choose the target: 1/0 private chat, 3 with 20 or 21 group chat,
		// 1/22 group message list, 5 homework, 4 notice, 20 a URL. Type 7 and unlisted types build
		// no intent and so post no notification.
		if (message.getSendType() == 1 && message.getGroupType() == 0) {
			ContactsInformation personInfo = null;
			
			try {
				personInfo = ContactsDao.getInstance(getApplicationContext()).getContactById(String.valueOf(message.getSenderId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// If the contact is not found, no intent is built and no notification is posted.
			if(personInfo != null){
				notifyIntent = new Intent();
				notifyIntent.setAction(buildActionName(this.pkgName, PrefKeys.CHAT_ACTION).toString()); 
				Bundle bundle = new Bundle();
				bundle.putSerializable("personContacts",personInfo);
				notifyIntent.putExtras(bundle);
				notifyIntent.putExtra("id", 0);
			}
			title = message.getSenderName();
			
		} else if (message.getSendType() == 3&& (message.getGroupType() == 21 || message.getGroupType() == 20)) {
			
			ContactsGroups groups = null;
			
			try {
				groups = ContactsDao.getInstance(getApplicationContext()).getGroupById(message.getGroupId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if(groups!=null){
				notifyIntent = new Intent();
				notifyIntent.setAction(buildActionName(this.pkgName, PrefKeys.CHAT_ACTION).toString());
				Bundle bundle = new Bundle();
				bundle.putSerializable("groups", groups);
				notifyIntent.putExtras(bundle);
				notifyIntent.putExtra("id", 0);
			}
			title = message.getGroupName();
			
		}else if (message.getSendType()==1&&message.getGroupType()==22) {
			
			try {
				data = ChatMessageDao.getInstance(getApplicationContext()).getMessagesByGroupId(message.getGroupId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			notifyIntent = new Intent();
			notifyIntent.setAction(buildActionName(this.pkgName, PrefKeys.GROUP_CHAT_ACTION).toString());
			Bundle bundle = new Bundle();
			bundle.putString("title", message.getTitle());
			// The group id must be numeric, or parseInt throws NumberFormatException.
			bundle.putInt("id", Integer.parseInt(message.getGroupId()));
			// The message list travels through the static GlobalState.groupMessages rather than
			// the bundle; a DAO failure leaves it null.
			GlobalState.groupMessages = data;
			notifyIntent.putExtras(bundle);
			notifyIntent.putExtra("id", 0);
			
			title = message.getTitle();
			
		}else if (message.getSendType() == 5) {
			
			ChatMessage homeworkMessage = null;
			
			try {
				homeworkMessage = ChatMessageDao.getInstance(getApplicationContext()).getMessageById(message.getMsgId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            notifyIntent = new Intent();
            // Homework opens the detail screen immediately, and the same intent is then also used
            // for the notification below. A userType other than 1, 2 or 3 keeps the plain empty
            // intent.
            long tid = homeworkMessage.getTid();
		    if (currentRole.getUserType() == 1) {
	 			notifyIntent = new Intent(PrefKeys.HOMEWORK_DETAIL_PARENT);
			} else if (currentRole.getUserType() == 2 || currentRole.getUserType()==3) {//作业详情直接进入
				notifyIntent = new Intent(PrefKeys.HOMEWORK_DETAIL_TEACHER);
			}
		    notifyIntent.putExtra("homeworkId", tid);
		    notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    this.startActivity(notifyIntent);
	 
		} else if (message.getSendType() == 7) {
			
		} else if (message.getSendType() == 4) {
			
			if (currentRole.getUserType() == 1) {
				notifyIntent = new Intent(buildActionName(this.pkgName, PrefKeys.CLASS_NOTICE_ACTION).toString());
			} else {
				notifyIntent = new Intent(buildActionName(this.pkgName, PrefKeys.NOTICE_CHAT_ACTION).toString());
				notifyIntent.putExtra("name", message.getSenderName());
				notifyIntent.putExtra("receiverId", String.valueOf(message.getSenderId()));
				notifyIntent.putExtra("usertype",String.valueOf(message.getSenderType())); 
				notifyIntent.putExtra("issend", 2);
			}
			
			
		}else if(message.getSendType() == 20){
			// The content is opened as a URL in BrowserActivity right away. notifyIntent stays
			// null, so no notification follows.
			String url = message.getContent();
			openBrowser(url);
		}
		
		if(notifyIntent != null){
			// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 0, and
			// notify id 0 replaces the previous notification, so only the latest one shows.
			PendingIntent pendingIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, notifyIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);

			Notification notification = new Notification(
					R.drawable.gd_ic_launcher, title, System.currentTimeMillis());
			
			notification.setLatestEventInfo(getApplicationContext(), title,
					message.getContent(), pendingIntent);
			
			// Sound and the vibration pattern are added only when the message preference is on.
			if (isMessageNotifyOn()) {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.vibrate = new long[]{100, 250, 100, 500};
			}
			
			nm.notify(0, notification);
			
			// The push-open trace is sent only under the Guangdong package name, while the event
			// log below is written for every package.
			if(message.getSendType() == 5 || message.getSendType() == 7){
				if("cn.teltaren.xxt.guangdong".equals(BaseApplication.getConfig().getPkName())){
					//发送推送打开日志
					sendAppRequest("user_push_open", message.getMsgId(), String.valueOf(message.getSendType()), String.valueOf(message.getSubSendType()));
				}
				
				UserActionLogger.logEvent(LoadDataService.this, "user_push_open");
			}
		}
    }
	
	protected void openBrowser(String url) {
		Intent intent = new Intent(LoadDataService.this,BrowserActivity.class);  
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a Service context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
 
	/**
	 * 延迟初始化
	 */
	private void startDelayedInit(){
		Handler initHandler = new Handler();
		// Posted with zero delay, so it runs only after onCreate returns and the creating thread's
		// looper takes it.
		initHandler.postDelayed(new DelayedInitTask(this, initHandler), 0L);
	}


    protected void sendFeedback(String content) {
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		String date = simpleFormate.format(new Date());
       
       // Without a role, -1 and empty strings fill the user fields sent with the trace.
       if(currentRole==null){
    	   MessageApi.getInstance().reportTrace(appContext,
   				-1, "", "",
   				-1, -1,
   				application.getAppVersion(), 103,"爱学网", 0, 2,
   				content, 1, "2", "1",
   				"1", DeviceUtil.getDeviceId(appContext), -1, "",  
   				XXTBaseActivity.systemVersion, XXTBaseActivity.networkType, this);
       }else{
    	   MessageApi.getInstance().reportTrace(appContext,currentRole.getUserId(), currentRole.getAreaAbb(),BaseApplication.getSession(),
				currentRole.getSchoolId(), currentRole.getUserType(),application.getAppVersion(),
				103,"爱学网", 0, 2, 
				content, 1,"2", "1", 
				"1", DeviceUtil.getDeviceId(appContext), currentRole.getClassId(), 
				currentRole.getGradebank(), XXTBaseActivity.systemVersion, 
				XXTBaseActivity.networkType, this);
       }

	}
    
    /**
     * 发送记录客户端请求
     * 
     * @param content
     * @param type
     * @param messageType
     * @param replyCode
     */
    protected void sendAppRequest(String content,String type,String messageType, String replyCode) {
		SimpleDateFormat simpleFormate = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
       simpleFormate.format(new Date());
       // type is parsed into the int slot where sendFeedback passes 103; a non-numeric value
       // throws NumberFormatException.
       MessageApi.getInstance().reportTrace(appContext,currentRole.getUserId(), currentRole.getAreaAbb(),BaseApplication.getSession(),
				currentRole.getSchoolId(), currentRole.getUserType(),
				application.getAppVersion(),Integer.parseInt(type),"爱学网", 0, 2, 
				content, 1, messageType, replyCode,"1", DeviceUtil.getDeviceId(appContext), 
				currentRole.getClassId(), currentRole.getGradebank(), XXTBaseActivity.systemVersion, 
				XXTBaseActivity.networkType, this);
	}

	/**
     * 判断是否收到消息提醒
     * 
     * @return
     */
    public boolean isMessageNotifyOn() {
        SharedPreferences preferences = getSharedPreferences("message.xml", Context.MODE_PRIVATE);
        // Defaults to false, so sound and vibration stay off until the preference is written.
        return preferences.getBoolean("message", false);
    }
    /**
     * 构建新的actionName参数
     * 
     * @param pkgName
     * @param actionName
     * @return
     */
    private static StringBuilder buildActionName(String pkgName, String actionName) {
    	
        // Prefixes the action with a short code for each known package name; unknown names get the
        // action unchanged. For example, the zhejiang package gives "zj" followed by the action.
        StringBuilder sb = new StringBuilder();
        
        if ("cn.teltaren.xxt.guangdong".equals(pkgName)) {
            sb.append("gd" + actionName);
        } else if ("cn.teltaren.xxt".equals(pkgName)) {
            sb.append("fj" + actionName);
        } else if ("cn.teltaren.xxt.zhejiang".equals(pkgName)) {
            sb.append("zj" + actionName);
        } else if ("teltaren.xxt.gz".equals(pkgName)) {
            sb.append("gz" + actionName);
        } else if ("cn.teltaren.xxt.android.teacher".equals(pkgName)) {
            sb.append("zjm" + actionName);
        } else {
            sb.append(actionName);
        }
        return sb;
    }
   
    /**
	 * 打开相应作业
	 * @param tid
	 */
	private void openHomework(long tid){
		// A tid of zero or less opens the role's homework list. Otherwise a progress dialog is
		// shown and the detail is fetched, and HomeworkDetailCallback finishes the job.
		if(tid<=0){
			Intent intent = null;
			if(currentRole.getUserType()==1)
				intent=new Intent(PrefKeys.HOMEWORK_LIST_PARENT);
			if(currentRole.getUserType()==2||currentRole.getUserType()==3)
				intent=new Intent(PrefKeys.HOMEWORK_LIST_TEACHER);
			startActivity(intent);
		}else{
			DialogUtil.showProgressDialog(this, "获取作业详情中...");
			HomeWorkRequestApi.getInstance().getHomeDetail(appContext, tid, new HomeworkDetailCallback(this));
		}
	}

	/**
	 * 延迟初始化：服务起来后先组装一次首页数据。
	 */
	private static class DelayedInitTask implements Runnable {

		/**
		 * Holds the service until the task runs so that it can start a MessageTask on it.
		 */
		private final LoadDataService service;
		private final Handler handler;

		DelayedInitTask(LoadDataService service, Handler handler) {
			this.service = service;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Removes any other posting of this runnable from its handler, so it runs only once.
			handler.removeCallbacks(this);
			// service.new is needed because MessageTask is an inner class bound to a service
			// instance.
			service.currentTask = service.new MessageTask(ActionNames.ACTION_LOAD_HOME, null);
			IMThreadManager.getInstance().start(service.currentTask);
		}
	}

	/**
	 * 公众号文章按时间从新到旧排。
	 */
	private static class GroupMsgComparator implements java.util.Comparator<SendGroupsMsgBean> {

		GroupMsgComparator(Context context) {
		}

		@Override
		public int compare(SendGroupsMsgBean a, SendGroupsMsgBean b) {
			// The arguments are reversed, so the larger dt comes first: 200 sorts before 100.
			return Long.compare(b.getDt(), a.getDt());
		}
	}

	/**
	 * 作业详情取回后关掉进度框，打开本角色的作业详情。
	 */
	static class HomeworkDetailCallback implements ResultCallback {

		private final Service service;

		HomeworkDetailCallback(Service service) {
			this.service = service;
		}

		@Override
		public void onGetResult(String requestId, String action, JSONObject response, int errorCode) {
			// The dialog is closed on every reply; the method then stops on an error code, a
			// missing body or a null role.
			DialogUtil.closeProgressDialog();
			if (errorCode != 0 || response == null || currentRole == null) {
				return;
			}
			Intent intent = new Intent(currentRole.getUserType() == 1 ? PrefKeys.HOMEWORK_DETAIL_TEACHER
					: PrefKeys.HOMEWORK_DETAIL_PARENT);
			// optLong gives 0 when homeworkId is absent.
			intent.putExtra("homeworkId", response.optLong("homeworkId"));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			service.startActivity(intent);
		}
	}
}
