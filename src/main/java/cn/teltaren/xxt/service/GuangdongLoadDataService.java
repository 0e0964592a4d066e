/*
 * Runs as a sticky background service that receives IM message batches through EventBus and
 * filters them against the current role by business system, receiver, sender and group. It saves
 * the survivors through the chat message DAO. When the DAO reports saved messages through
 * onSaveResult, the service posts a refresh event or sends a broadcast, may show an ad dialog, and
 * shows a status-bar notification when another package's activity is on top. A worker thread,
 * started just after onCreate, waits on the service's monitor and posts the refresh event each
 * time wake sets the signaled flag. appContext, currentRole and delayedPostCount are static, so
 * every instance shares them.
 */
package cn.teltaren.xxt.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.PublicCountDetailBean;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.config.ActionNames;
import cn.teltaren.xxt.db.ChatMessageDao;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.http.homework.HomeWorkRequestApi;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.MessageSaveCallBack;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.service.LoadDataService.HomeworkDetailCallback;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.util.EventBusUtil;
import cn.teltaren.xxt.util.RouteConstants;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.manager.IMManager;

import com.chinaMobile.MobileAgent;

import de.greenrobot.event.EventBus;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ResultCallback delivers network replies to onGetResult, and MessageSaveCallBack delivers DAO
 * save results to onSaveResult, which starts the notify path.
 */
public class GuangdongLoadDataService extends Service implements  ResultCallback,MessageSaveCallBack{

	/**
	 * Set to the service itself in onCreate. It is also the EventBus subscriber object, so
	 * register and unregister must receive this same reference.
	 */
	private static Context appContext;
	private ChatMessageDao dbHelper = null;
	private BaseApplication application;
	private ArrayList<PublicCountDetailsList> countDetailList = new ArrayList<PublicCountDetailsList>();
	/**
	 * Filled from BaseApplication in onCreate, and again in processMessages if it is still null.
	 * Filtering, storing, notification building and statistics all read it.
	 */
	static Role currentRole = null;
	String packageName = "";
	/**
	 * Is 1 while a delayed notification is scheduled and 0 otherwise. It stops notifyNewMessages
	 * from scheduling a second delayed run inside the same window.
	 */
	static int delayedPostCount = 0;
	/**
	 * Built once in onCreate from the three group message lists below, and posted unchanged each
	 * time postMessageEvent runs.
	 */
	private EventBusUtil.RefreshEvent messageEvent;
	private List<SendGroupsMsgBean> groupMessageList;
	private SendGroupsMsgBean currentGroupMessage;

	int stateCode = 1;
	boolean running = false;
	/**
	 * These three lists are handed to messageEvent, so anything subscribed to the refresh event
	 * receives them.
	 */
	public ArrayList<SendGroupsMsgBean> pendingGroupMessages = new ArrayList<SendGroupsMsgBean>();
	public ArrayList<SendGroupsMsgBean> retryGroupMessages = new ArrayList<SendGroupsMsgBean>();
	public ArrayList<SendGroupsMsgBean> sentGroupMessages = new ArrayList<SendGroupsMsgBean>();

	private MessageDispatchTask dispatchTask = null;
	private SharedPreferences loginPrefs;
	private IMManager imManager;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// appContext must be assigned before register, because register takes it as the subscriber
		// whose onEventAsync receives message batches.
		appContext = this;
		currentRole = BaseApplication.getRole();
		EventBus.getDefault().register(appContext);
		currentRole = BaseApplication.getRole();
		this.packageName = BaseApplication.getConfig().getPkName();
		application = (BaseApplication) getApplication();
		// The handler is created on the thread running onCreate and is later used by
		// notifyNewMessages to post the 10-second delayed notification.
		handler = new Handler();
		messageEvent = new EventBusUtil.RefreshEvent(pendingGroupMessages,
				sentGroupMessages, retryGroupMessages);
		loginPrefs = getSharedPreferences("login.xml",
				Context.MODE_PRIVATE);
		imManager = IMManager.getInstance(this);
		// The worker thread is started through a posted runnable rather than directly, so it
		// begins only after onCreate has returned.
		initDelayed();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed. The intent is
		// not read, so starting it again has no other effect.
		return START_STICKY;
	}

	/**
	 * Works from a batch in order: it records the last message time, skips duplicates by muuid,
	 * keeps only private chat or system messages that concern the current role, and hands the kept
	 * ChatMessages to storeChatMessages in one call.
	 */
	private void processMessages(List<IMMessageEntity> messages) {
		int messageCount = messages.size();

		// An empty batch leaves the stored last-message time unchanged and saves nothing.
		if (messageCount > 0) {
			IMMessageEntity lastMessage = messages.get(messageCount - 1);
			// The last entry's create time is recorded before any filtering, so messages dropped
			// below still advance this mark.
			imManager.setLastMessageTimeByCreateTime(appContext, lastMessage.getCreateTime());
			ArrayList<ChatMessage> notifyMessages = new ArrayList<ChatMessage>();
			List<ContactsGroups> groups = BaseApplication.getContactsGroups();
			if (currentRole == null) {
				currentRole = BaseApplication.getRole();
			}
			for (int i = 0; i < messageCount; i++) {
				IMMessageEntity entity = messages.get(i);

				// Only entries with bizType "private" are examined; any other bizType is skipped
				// without being stored.
				if (entity.getBizType().equals("private")) {
					String payload = entity.getPayload();
					String muuid = entity.getMuuid();
					long createTime = entity.getCreateTime();
					ChatMessage chatMessage = new ChatMessage();
					// A null payload adds nothing. Otherwise the parsed payload gets dt and msgId
					// taken from the envelope, so the stored time and id come from the IM layer.
					if (payload != null) {
						chatMessage = FastJsonUtil.parseObject(payload,ChatMessage.class);
						chatMessage.setDt(createTime);
						chatMessage.setMsgId(muuid);
						if (entity.getBizSys().equals("chat")) {
							try {
								// A message whose muuid is already stored is skipped. If the
								// lookup throws, the error is printed and the message is treated
								// as new.
								if (ChatMessageDao.getInstance(appContext).isMessageExists(entity.getMuuid())) {
									continue;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Passes when config and role exist, the message involves this user
							// (receiver is the user, sender is the user, or the group id is
							// non-null and not "0"), and the sender is someone else unless
							// sendType is 3 with subSendType 31, 32 or 33. A null receiverId is
							// compared as "0". Example: the user's own sendType 1 message fails
							// the last clause and is dropped.
							if (BaseApplication.getConfig() != null
									&& BaseApplication.getRole() != null
									&& (String.valueOf(currentRole.getUserId())
											.equals(String
													.valueOf(chatMessage
															.getReceiverId() == null ? "0"
															: chatMessage.getReceiverId()))
											|| String
													.valueOf(currentRole.getUserId())
													.equals(chatMessage.getSenderId())
											|| (chatMessage.getGroupId() != null && !chatMessage.getGroupId().equals("0")))
								&& (!String.valueOf(currentRole.getUserId()).equals(String.valueOf(chatMessage.getSenderId())) || 
											(chatMessage.getSendType() == 3 &&(chatMessage.getSubSendType() == 31 
																		|| chatMessage.getSubSendType() == 32
																		|| chatMessage.getSubSendType() == 33)))) {
								// For a message addressed to this user: sendType 1 is kept. A
								// message with a non-zero group id is kept only if that id equals
								// the id of a cached contacts group. Anything else is kept.
								if (String.valueOf(currentRole.getUserId()).equals(String.valueOf(chatMessage.getReceiverId() == null ? "0" :chatMessage.getReceiverId()))) {
									if (chatMessage.getSendType() == 1) {
										notifyMessages.add(chatMessage);

									} else if (!TextUtils.isEmpty(chatMessage.getGroupId()) && !chatMessage.getGroupId().equals("0")) {
										if (groups != null && groups.size() > 0) {
											int matches = 0;
											for (ContactsGroups g : groups) {
												if (chatMessage.getGroupId().equals(g.getId())) {
													matches++;
												}
											}
											if (matches > 0) {
												notifyMessages.add(chatMessage);
											}
										}

									} else {
										notifyMessages.add(chatMessage);
									}
								} else {
									// The user is neither receiver nor sender here, so the first
									// condition guarantees a non-null group id other than "0". A
									// message the user sent is not added in this branch, even with
									// subSendType 31 to 33.
									if (!String.valueOf(currentRole.getUserId()).equals(String.valueOf(chatMessage.getSenderId()))) {
										// groupType 24 must match the role's committee id. Any
										// other type needs a matching cached group, or groupType
										// 21 with at least one cached group. Example: groupType 21
										// with two groups counts on the first loop pass and
										// breaks, so it is kept; with no cached groups it is
										// dropped.
										if (chatMessage.getGroupType() == 24) {
											if (chatMessage.getGroupId().equals(BaseApplication.getRole().getCommitteeId())) {
												notifyMessages.add(chatMessage);
											}

										} else {
											if (groups != null && groups.size() > 0) {
												int matches = 0;
												for (ContactsGroups g : groups) {
													if (chatMessage.getGroupId().equals(g.getId())) {
														matches++;
														break;

													}
													if (chatMessage.getGroupType() == 21) {
														matches++;
														break;
													}
												}
												if (matches > 0) {
													notifyMessages.add(chatMessage);
												}
											}
										}
									}
								}

							}
						} else if (entity.getBizSys().equals("system")) {
							// 系统消息
							try {
								// System messages use the same duplicate check as chat messages,
								// and a failed lookup is also treated as new here.
								if (ChatMessageDao.getInstance(appContext).isMessageExists(entity.getMuuid())) {
									continue;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							// && binds tighter than ||, so the four sendType tests together form a
							// single alternative next to the role checks.
							if (currentRole == null
									|| currentRole.getLevel() != 4
									|| chatMessage.getSendType() != 4
									&& chatMessage.getSendType() != 5
									&& chatMessage.getSendType() != 8
									&& chatMessage.getSendType() != 9) {// level 为 4 的角色不接收 sendType 为 4、5、8、9 的消息
								// messageType 13 with sendType 3 fans out into one copy per
								// contacts group in the database. Each copy is parsed fresh from
								// the payload, so the copies do not share an object. Example:
								// three groups produce three entries with the same msgId and
								// different group fields. A failed read or an empty table adds
								// nothing.
								if (chatMessage.getMessageType() == 13
										&& chatMessage.getSendType() == 3) {
									List<ContactsGroups> groupsList = null;
									try {
										groupsList = ContactsDao.getInstance(appContext).getContactsGroups();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									if (groupsList != null
											&& groupsList.size() > 0) {
										for (ContactsGroups g : groupsList) {
											ChatMessage msg = FastJsonUtil.parseObject(payload, ChatMessage.class);
											msg.setDt(createTime);
											msg.setMsgId(muuid);
											msg.setGroupId(g.getId());
											msg.setGroupName(g.getName());
											msg.setGroupType(g.getType());
											notifyMessages.add(msg);
										}
									}

								} else if (chatMessage.getSendType() == 22
										&& chatMessage.getSubSendType() == 212) {
									// sendType 22 with subSendType 212 is not stored. It only sets
									// the isupdatecontacts flag in login.xml, and commit writes it
									// synchronously.
									SharedPreferences.Editor edit = loginPrefs.edit();
									edit.putString("isupdatecontacts", "1");
									edit.commit();

								} else {
									notifyMessages.add(chatMessage);
								}
							}
						}

					}
				}

			}
			// Called once per non-empty batch, even when every message was filtered out and the
			// list is empty.
			storeChatMessages(notifyMessages);
		}

	}

	private void storeChatMessages(ArrayList<ChatMessage> items) {
		// Only roles at level 2, 3 or 4 save anything. The DAO gets this service as its callback,
		// and its result comes back through onSaveResult.
		if (currentRole != null
				&& (currentRole.getLevel() == 2
						|| currentRole.getLevel() == 3 || currentRole
						.getLevel() == 4)) {
			try {
				ChatMessageDao.getInstance(this).saveMessages(items,this,"getmessage","10011",0);
			
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void onTick() {

	}

	// 广播新消息到前台
	private void postMessageEvent() {
		// Without a role nothing is posted, so subscribers see no refresh until a role is loaded.
		if (currentRole != null) {
			EventBus.getDefault().post(messageEvent);
		}

	}

	public synchronized void wake(boolean tryGetGroupMessages) {
		// Runs under the service monitor that the worker waits on. Several calls made before the
		// worker wakes merge into a single post, because only a boolean is set.
		signaled = true;
		notifyAll();
	}

	private void startWorkerThread() {
		// Each call starts a new thread. The only shown caller is InitRunnable, which runs once.
		new Thread(new LoadDataRunnable(this)).start();
	}

	final byte[] lock = new byte[0];

	/**
	 * Guarded by the service's monitor: wake sets it and LoadDataRunnable clears it before
	 * posting.
	 */
	private boolean signaled = false;

	/**
	 * EventBus delivers events to an onEventAsync method on a background thread. It matches on the
	 * erased type List, so any posted List reaches this method.
	 */
	public void onEventAsync(List<IMMessageEntity> entities) {
		processMessages(entities);

	}

	private class MessageDispatchTask implements Runnable {
		private String action;
		private List<IMMessageEntity> messages;

		public MessageDispatchTask(String action, List<IMMessageEntity> messages) {
			super();
			this.action = action;
			this.messages = messages;
		}

		public void run() {
			// Each action maps to one method, and an action matching none of the three constants
			// does nothing.
			if (this.action.equals(ActionNames.POST_MESSAGE_EVENT)) {
				postMessageEvent();
			} else if (this.action.equals(ActionNames.RECEIVE_MESSAGES)) {
				processMessages(messages);
			} else if (this.action.equals(ActionNames.TICK)) {
				onTick();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the same appContext object that onCreate registered.
		EventBus.getDefault().unregister(appContext);
	}

	@Override
	public void onGetResult(String url, String operationName, JSONObject data,
			int requestCode) {
		try {
			// Handles only replies with requestCode 0 and cmd 10028. A null data object,
			// requestCode 1, or cmd -1 is ignored, and a missing cmd key throws JSONException,
			// which is printed.
			if (requestCode != 1 && data != null && data.getInt("cmd") != -1) {
				if (requestCode == 0
						&& data.getInt("cmd") == 10028) {
					PublicCountDetailBean countDetails = FastJsonUtil.parseObject(data.toString(),
							PublicCountDetailBean.class);
					if (countDetails != null
							&& countDetails.getItems() != null) {
						for (PublicCountDetailsList pd : countDetails
								.getItems()) {
							// countDetailList grows across replies and the whole list is saved
							// each time. Example: replies carrying 3 and then 2 items make the
							// second save write 5 entries.
							countDetailList.add(pd);

						}
						try {
							ContactsDao.getInstance(appContext).savePublicDetails(countDetailList);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSaveResult(String action, String operationName,ArrayList<ChatMessage> chatMessages,int type) {
		// A null or empty save result triggers no notification.
		if(chatMessages!=null && chatMessages.size()>0){
			notifyNewMessages(chatMessages);
		}
		
	}

	/**
	 * Created in onCreate on the main looper. It runs DelayedNotifyRunnable, which calls back into
	 * notifyNewMessages.
	 */
	private Handler handler;
	private Runnable delayedTask;
	private IBinder binder;

	/**
	 * 广播新消息到前台
	 * 
	 * @param messages
	 */
	final void notifyNewMessages(ArrayList<ChatMessage> messages) {
		// In delay mode, the first call schedules this batch for 10 seconds later and sets the
		// counter to 1. Later calls in that window return without scheduling, so their batches are
		// not delivered by this path. Example: calls at 0 s and 3 s cause only the first batch to
		// be notified again at 10 s.
		if (GlobalState.delayNotify) {
			if (GuangdongLoadDataService.delayedPostCount == 0) {
				GuangdongLoadDataService.delayedPostCount++;
				delayedTask = new DelayedNotifyRunnable(this, messages);
				handler.postDelayed(delayedTask, 10000);
			}
			return;
		}
		// Three configured package names get the EventBus refresh and the ad check. Every other
		// package gets a MESSAGE_CHANGED broadcast with HasDateChange set to true.
		if(packageName.equals("cn.teltaren.xxt.guangdong") || packageName.equals("cn.teltaren.xxt.zhejiang")|| packageName.equals("cn.teltaren.xxt.android.teacher")){
			postMessageEvent();
			showAdDialog(messages);
		}else{
			Intent i = new Intent();								
			i.putExtra("HasDateChange", true);
			i.setAction(ActionNames.MESSAGE_CHANGED);
			appContext.sendBroadcast(i);
		}

		
		String topActivity = "";
		ActivityManager am = (ActivityManager) appContext
				.getSystemService(ACTIVITY_SERVICE);
		// Reads the package of the top activity in the most recent task. A notification is shown
		// only when that package is not one of the listed app packages.
		RunningTaskInfo runningTaskInfo = am.getRunningTasks(1).get(0);
		ComponentName cm = runningTaskInfo.topActivity;
		topActivity = cm.getPackageName();
		boolean state = true;
		if (topActivity == null
				|| (topActivity.equals("cn.teltaren.xxt")
						|| topActivity.equals("cn.teltaren.xxt.guangdong")
						|| topActivity.equals("cn.teltaren.xxt.zhejiang")
						|| topActivity.equals("cn.teltaren.xxt.android.teacher")
						|| topActivity.equals("teltaren.xxt.gz")
						|| topActivity.equals("cn.qtong.xxt.shandong")
						|| topActivity.equals("cn.teltaren.xxt.hebei")
						|| topActivity.equals("com.kuaike.app"))) {// 若在本应用程序
			state = false;
		} else if (state) {
			// 提示通知栏消息
			showNotification(messages);
		}


	}

	/**
	 * Only the first message of the batch shapes the notification. Each sendType branch sets the
	 * intent and title, and when no branch sets an intent (sendType 11 to 13, or an unknown type)
	 * nothing is shown.
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(ArrayList<ChatMessage> notificationMessages) {
		ChatMessage message = notificationMessages.get(0);
		Intent intent = null;
		String title = null;

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// 个人消息通知
		if (message.getSendType() == 1 && message.getGroupType() == 0) {
			ContactsInformation contacts = null;
			try {
				contacts = ContactsDao.getInstance(this.getApplicationContext()).getContactById(
						String.valueOf(message.getSenderId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// If the sender is not found among contacts, the intent stays null and no notification
			// is shown for this direct message.
			if (contacts != null) {
				intent = new Intent();
				intent.setAction(buildPrefixedAction(packageName,
						RouteConstants.CHAT).toString());
				intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				Bundle bundle = new Bundle();
				bundle.putSerializable("personContacts",
						contacts);
				intent.putExtras(bundle);
				intent.putExtra("id", 0);

			}
			title = message.getSenderName();

			// 群发消息通知
		} else if (message.getSendType() == 3
				&& (message.getGroupType() == 21 || message.getGroupType() == 20
						|| message.getGroupType() == 24
						)) {

			ContactsGroups group = null;
			try {
				group = ContactsDao.getInstance(this.getApplicationContext()).getGroupById(message.getGroupId());
				// The group must exist in the contacts database; otherwise the intent stays null
				// and nothing is shown.
				if (group != null) {
					intent = new Intent();
					intent.setAction(buildPrefixedAction(packageName,
							RouteConstants.CHAT).toString());
					intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					Bundle bundle = new Bundle();
					bundle.putSerializable("groups", group);
					intent.putExtras(bundle);
					intent.putExtra("id", 0);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			title = message.getGroupName();

		} else if (message.getSendType() == 1 && message.getGroupType() == 22) {
			List<ChatMessage> chatlist = null;
			try {
				chatlist = ChatMessageDao.getInstance(this.getApplicationContext()).getMessagesByGroupId(message.getGroupId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent = new Intent();
			intent.setAction(buildPrefixedAction(packageName,
					RouteConstants.GROUP_MESSAGE_LIST).toString());
			Bundle bundle = new Bundle();
			bundle.putString("title", message.getTitle());
			// The group id is parsed as an int, and the loaded message list is passed to the
			// target screen through GlobalState rather than through the intent.
			bundle.putInt("id", Integer.parseInt(message.getGroupId()));
			GlobalState.groupChatMessages = chatlist;
			intent.putExtras(bundle);
			intent.putExtra("id", 0);
			title = message.getTitle();

			// 作业
		} else if (message.getSendType() == 5) {

			ChatMessage groupmessage = null;
			try {
				groupmessage = ChatMessageDao.getInstance(this.getApplicationContext()).getMessageById(message.getMsgId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			intent = new Intent();
			long hid = groupmessage.getTid();
			// userType 1 uses the teacher detail route and 2 or 3 use the parent route. Any other
			// type keeps the empty Intent built just above.
			if (currentRole.getUserType() == 1) {
				intent = new Intent(RouteConstants.TEACHER_HOMEWORK_DETAIL);

			} else if (currentRole.getUserType() == 2
					|| currentRole.getUserType() == 3) {
				intent = new Intent(RouteConstants.PARENT_HOMEWORK_DETAIL);
			}
			intent.putExtra("homeworkId", hid);
			title = message.getSenderName() == null ? "作业" : message
					.getSenderName();
		}
		// 活动
		else if (message.getSendType() == 7) {
			intent = new Intent();
			intent.setAction(buildPrefixedAction(packageName,
					RouteConstants.EVENT_LIST).toString());
			intent.putExtra("id", 0);
			title = message.getSenderName() == null ? "活动" : message
					.getSenderName();
		}
		// 相册
		else if (message.getSendType() == 10) {
			intent = new Intent();
			intent.setAction(buildPrefixedAction(packageName,
					RouteConstants.ALBUM).toString());
			intent.putExtra("id", 0);
			title = message.getSenderName() == null ? "相册" : message
					.getSenderName();
		}
		// 这几类消息不提示通知
		else if ((message.getSendType() == 11)
				|| (message.getSendType() == 12)
				|| (message.getSendType() == 13)) {
		}
		// 共享资源
		else if (message.getSendType() == 14) {
			intent = new Intent();
			intent.setAction(buildPrefixedAction(packageName,
					RouteConstants.SHARED_RESOURCES).toString());
			intent.putExtra("id", 0);
			title = message.getSenderName() == null ? "共享资料" : message
					.getSenderName();
		}
		// 班圈 跳转到班级圈
		else if (message.getSendType() == 15) {
			// This action is built from the runtime package name plus the constant, not through
			// buildPrefixedAction.
			intent = new Intent(appContext.getPackageName() + "." + RouteConstants.CLASS_CIRCLE);
			intent.putExtra("themeIndex", 0);
			intent.putExtra("isTeacher", false);
			intent.putExtra("themeName", "班圈");
			title = message.getSenderName() == null ? "班圈" : message
					.getSenderName();
		}
		// 投票
		else if (message.getSendType() == 16) {
			intent = new Intent();
			intent.setAction(buildPrefixedAction(packageName,
					RouteConstants.VOTE).toString());
			intent.putExtra("id", 0);
			title = message.getSenderName() == null ? "投票" : message
					.getSenderName();
		}
		// 食谱
		else if (message.getSendType() == 17) {
			intent = new Intent(appContext,BrowserActivity.class);

			// The URL is BASE_URL plus the meal path, followed by area, user id, user type and
			// session query values appended without encoding.
			StringBuffer buffer = new StringBuffer();
			buffer.append(ApiConfig.BASE_URL);
			buffer.append("/site/meal/index");
			buffer.append("?CityId=");
			buffer.append(currentRole.getAreaAbb());
			buffer.append("&UserId=");
			buffer.append(currentRole.getUserId());
			buffer.append("&RoleType=");
			buffer.append(currentRole.getUserType());
			buffer.append("&Session=");
			buffer.append(BaseApplication.getSession());

			intent.putExtra("url", buffer.toString());
			intent.putExtra("title", "食谱");
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", 1);
			intent.putExtras(bundle);
			title = message.getSenderName() == null ? "食谱" : message
					.getSenderName();
		}
		// 通知
		else if (message.getSendType() == 4) {
			if (message.getTitle() == null) {
				title = "通知";
			} else {
				title = message.getTitle();
			}
			// userType 1 opens the notice list. Other types open the reply screen with the
			// sender's name, id and type, and issend set to 2.
			if (currentRole.getUserType() == 1) {
				intent = new Intent(buildPrefixedAction(packageName,
						RouteConstants.NOTICE_LIST).toString());
			} else {
				intent = new Intent(buildPrefixedAction(packageName,
						RouteConstants.NOTICE_REPLY).toString());
				intent.putExtra("name", message.getSenderName());
				intent.putExtra("receiverId", String.valueOf(message.getSenderId()));
				intent.putExtra("usertype", String.valueOf(message.getSenderType()));
				intent.putExtra("issend", 2);
			}
		}
		// 链接
		else if (message.getSendType() == 20) {
			intent = new Intent(this, BrowserActivity.class);
			intent.putExtra("url", message.getUrl());
			intent.putExtra("type", 1);
			title = message.getTitle();
		}

		if (intent != null) {
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending intent.
			// Together with notify id 0, only the latest notification stays visible.
			PendingIntent contentIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			Notification notification = null;
			if("cn.teltaren.xxt.guangdong".equals(packageName)){
				notification = new Notification(
						R.drawable.gd_new_ic_launcher, title,
						System.currentTimeMillis());
			}else{
				notification = new Notification(R.drawable.gd_ic_launcher, title,
					System.currentTimeMillis());
			}		
			String content = message.getContent();

			// The audio check runs second, so a message carrying both images and audio shows the
			// audio label.
			if (message.getImages() != null && message.getImages().size() > 0) {
				content = "图片";
			}
			if (message.getAudios() != null && message.getAudios().size() > 0) {
				content = "音频";
			}
			notification.setLatestEventInfo(getApplicationContext(), title,
					content, contentIntent);

			// Sound, vibration and posting all depend on the user's setting; when it is off, the
			// notification is built but never posted. The pattern waits 100 ms, vibrates 250 ms,
			// pauses 100 ms, then vibrates 500 ms.
			if (isMessageNotifyEnabled()) {
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.vibrate = new long[] { 100, 250, 100, 500 };
				nm.notify(0, notification);
			}

			// Homework (5) and activity (7) notifications also report a push-open event, with the
			// call chosen by package name.
			if(message.getSendType() == 5 || message.getSendType() == 7){
				if("cn.teltaren.xxt.guangdong".equals(packageName)){
					sendStatisticsWithParams("user_push_open",message.getMsgId(),String.valueOf(message.getSendType()),String.valueOf(message.getSubSendType()));
					MobileAgent.onEvent(this, "user_push_open");
				}else if("teltaren.xxt.gz".equals(packageName)){
					cmcc.ueprob.agent.k.b(this, "study_third_recommendation");
				}
			}
		}

	}

	protected void openBrowser(String title, String url, String note) {
		Intent intent = new Intent(this,
				BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
		// context rather than from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void initDelayed() {
		Handler initDelayedHandler = new Handler();
		// Delay 0 still puts the runnable on the current looper's queue, so the worker starts
		// after onCreate returns.
		initDelayedHandler.postDelayed(new InitRunnable(this, initDelayedHandler), 0);
	}

	/**
	 * 发送统计
	 * 
	 * @param msg
	 */
	protected void sendStatistics(String msg) {
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd    hh:mm:ss");
		new Date();
		// Without a role, the user, school and class fields are sent as -1 or empty strings, and a
		// fixed trace type is used in place of a message id.
		if (currentRole == null) {
			MessageApi.getInstance().reportTrace(appContext,-1,"","",-1,-1,application.getAppVersion(),103,"爱学网",0,2, msg,
					1,"2","1","1",DeviceUtil.getDeviceId(appContext),-1,"",XXTBaseActivity.systemVersion,XXTBaseActivity.networkType,this);
		} else {
			MessageApi.getInstance().reportTrace(appContext, currentRole.getUserId(),currentRole.getAreaAbb(),BaseApplication.getSession(),currentRole.getSchoolId(),currentRole.getUserType(),application.getAppVersion(),103,"爱学网",0,2, msg,1,
					"2","1","1",DeviceUtil.getDeviceId(appContext),currentRole.getClassId(),currentRole.getGradebank(),XXTBaseActivity.systemVersion,XXTBaseActivity.networkType,this);
		}

	}

	protected void sendStatisticsWithParams(String eventName,String messageId,String messageType,String subMessageType) {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd    hh:mm:ss");
		try {
			// The message id must parse as an int. A non-numeric id or a null role throws, the
			// exception is swallowed, and the report is silently skipped.
			MessageApi.getInstance().reportTrace(appContext, currentRole.getUserId(),currentRole.getAreaAbb(),BaseApplication.getSession(),currentRole.getSchoolId(),currentRole.getUserType(),application.getAppVersion(),Integer.parseInt(messageId),"爱学网",0,2,eventName,1,
					messageType,subMessageType,"1",DeviceUtil.getDeviceId(appContext),currentRole.getClassId(),currentRole.getGradebank(),XXTBaseActivity.systemVersion,XXTBaseActivity.networkType,this);
		} catch (Exception  e) {
		}
	}

	/**
	 * 判断是否允许消息通知
	 * 
	 * @return
	 */
	public boolean isMessageNotifyEnabled() {
		// Settings are kept per user in a file named from user id and type, e.g. user 42 of type 2
		// reads 42_2_message.xml. The default false keeps notifications unposted until the key is
		// set.
		SharedPreferences sp = getSharedPreferences(BaseApplication.getRole().getUserId()
						+ "_" + BaseApplication.getRole().getUserType() + "_"
						+ "message.xml", MODE_PRIVATE);
		return sp.getBoolean("message", false);
	}

	/**
	 * 拼接Action
	 * 
	 * @param packageName
	 * @param action
	 */
	private static StringBuilder buildPrefixedAction(String packageName,
			String action) {
		StringBuilder sb = new StringBuilder();
		// The configured package picks a short prefix placed before the action; an unknown package
		// leaves the action unchanged. Example: action X under the package mapped to gd becomes
		// gdX.
		if ("cn.teltaren.xxt.guangdong".equals(packageName)) {
			String prefix = "gd";
			sb.append(prefix + action);
		} else if ("cn.teltaren.xxt".equals(packageName)) {

			String prefix = "fj";
			sb.append(prefix + action);
		} else if ("cn.teltaren.xxt.zhejiang".equals(packageName)) {
			String prefix = "zj";
			sb.append(prefix + action);

		} else if ("teltaren.xxt.gz".equals(packageName)) {
			String prefix = "gz";
			sb.append(prefix + action);
		} else if("cn.teltaren.xxt.android.teacher".equals(packageName)){
			String prefix = "zjm";
			sb.append(prefix + action);
		}
		else {
			sb.append(action);
		}
		return sb;
	}

	private void openHomeworkDetail(final long hid) {

		// A non-positive id opens the homework list for the role's user type. A positive id shows
		// a progress dialog and fetches the detail asynchronously, and HomeworkDetailCallback
		// receives the reply.
		if (hid <= 0) {
			Intent intent = null;
			if (currentRole.getUserType() == 1) {
				intent = new Intent(RouteConstants.TEACHER_HOMEWORK_LIST);

			} else if (currentRole.getUserType() == 2
					|| currentRole.getUserType() == 3) {
				intent = new Intent(RouteConstants.PARENT_HOMEWORK_LIST);
			}
			startActivity(intent);
		} else {
			DialogUtil.showProgressDialog(this, "获取作业详情中...");
			HomeWorkRequestApi.getInstance().getHomeDetail(appContext, hid, new HomeworkDetailCallback(this));
		}

	}

	public void showAdDialog(ArrayList<ChatMessage> messages) {
		// Acts only on the first message with sendType 22 and subSendType 213 in the batch. If
		// that message id is already in the database, no dialog is shown.
		if (messages != null && messages.size() > 0) {
			boolean isguanggao = false;
			ChatMessage guanggaomessage = null;
			for (int a = 0; a < messages.size(); a++) {
				if (messages.get(a).getSendType() == 22
						&& messages.get(a).getSubSendType() == 213) {
					isguanggao = true;
					guanggaomessage = messages.get(a);
					break;
				}
			}
			if (!isguanggao) {
				return;
			}
			try{
				if (ChatMessageDao.getInstance(appContext).isMessageExists(guanggaomessage.getMsgId())) {
					return;
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			final AlertDialog allertdialog = new AlertDialog.Builder(this).create();
			// TYPE_SYSTEM_ALERT lets the dialog appear from a Service context, which has no
			// activity window. Because the dialog is not cancelable, only its button closes it.
			allertdialog.setCancelable(false);
			allertdialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			allertdialog.show();
			Window window = allertdialog.getWindow();
			window.setContentView(R.layout.alert_dialog_guanggao);
			TextView updatetitle = (TextView) window.findViewById(R.id.alertdialog_guanggao_title);
			TextView updatecontent = (TextView) window.findViewById(R.id.alertdialog_guanggao_content);
			TextView updatecancle = (TextView) window.findViewById(R.id.alertdialog_guanggao_submit);
			window.findViewById(R.id.public_updata_line3);
			updatetitle.setText(guanggaomessage.getTitle());
			updatecontent.setText(guanggaomessage.getContent());
			updatecancle.setOnClickListener(new AdDialogClickListener(this, allertdialog));
		}
	
	}

	/**
	 * 延迟初始化：起动等新消息的工作线程。
	 */
	private static class InitRunnable implements Runnable {

		private final GuangdongLoadDataService service;
		private final Handler handler;

		InitRunnable(GuangdongLoadDataService service, Handler handler) {
			this.service = service;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Removes itself from the handler before starting the single worker thread.
			handler.removeCallbacks(this);
			service.startWorkerThread();
		}
	}

	/**
	 * 工作线程：每次被 wake 叫醒，就把刷新事件发到前台。
	 */
	private static class LoadDataRunnable implements Runnable {

		private final GuangdongLoadDataService service;

		LoadDataRunnable(GuangdongLoadDataService service) {
			this.service = service;
		}

		@Override
		public void run() {
			// The inner loop re-checks signaled after each wait, so spurious wakeups are harmless.
			// The flag is cleared under the lock, and the post happens outside it, so wake is not
			// blocked while the event is delivered. An interrupt ends the thread.
			while (true) {
				synchronized (service) {
					while (!service.signaled) {
						try {
							service.wait();
						} catch (InterruptedException e) {
							return;
						}
					}
					service.signaled = false;
				}
				service.postMessageEvent();
			}
		}
	}

	/**
	 * 延后的通知：计数归零后再通知一次。
	 */
	private static class DelayedNotifyRunnable implements Runnable {

		private final GuangdongLoadDataService service;
		private final ArrayList<ChatMessage> messages;

		DelayedNotifyRunnable(GuangdongLoadDataService service, ArrayList<ChatMessage> messages) {
			this.service = service;
			this.messages = messages;
		}

		@Override
		public void run() {
			// The counter is reset before calling notifyNewMessages, so if delay mode is still on,
			// that call can schedule another 10-second run with the same batch.
			GuangdongLoadDataService.delayedPostCount = 0;
			service.notifyNewMessages(messages);
		}
	}

	/**
	 * 广告框的“知道了”：关掉框。
	 */
	private static class AdDialogClickListener implements android.view.View.OnClickListener {

		private final AlertDialog dialog;

		AdDialogClickListener(GuangdongLoadDataService service, AlertDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(android.view.View v) {
			// Dismissing is the only action. The dialog cannot be cancelled by back press or an
			// outside tap, so this button is the way to close it.
			dialog.dismiss();
		}
	}
}
