/*
 * Connects app code to the MQTT push service through local broadcasts. Callers add message and
 * connection listeners, then call register, which adds each listener key as an action to one
 * receiver's filter. Incoming message arrays go to a single-thread executor and on to the matching
 * listeners, and status broadcasts go to the one status listener. Outgoing messages are queued on
 * the same executor and sent either through an HTTP helper or as a broadcast for the push service.
 * The send methods and the last-message-time setter do nothing while the stored service-start flag
 * is off.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.google.gson.Gson;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.http.IMRequestHandler;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.utils.IMLogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class IMManager {

	/**
	 * The cached instance, valid only while getInstance keeps being called with the same Context
	 * stored in mContext.
	 */
	private static IMManager instance = null;

	private static Context mContext = null;

	/**
	 * Static and single-threaded, so received messages and outgoing sends run one at a time in the
	 * order they were queued.
	 */
	static ExecutorService executorService;

	static String getTAG() {
		return IMManager.class.getSimpleName();
	}


	/**
	 * Keys are the received-message action, then "_bizSystem_bizType" or "_" plus the all-messages
	 * suffix; each key is also registered as a broadcast action.
	 */
	Map<String, IMMessageListener> msgListeners = new HashMap<String, IMMessageListener>();

	IMConnectStatusListener statusListener;

	private IMManager() {
	};

	private IMManager(Context context) {
		IMLogUtils.d(getTAG(), " IMManager() 构造方法 this:" + this
				+ ",context:" + context);
		IMManager.mContext = context;
		executorService = Executors.newSingleThreadExecutor();
	}

	/**
	 * Contexts are compared by reference. A different Context drops the cached instance and its
	 * listeners, and the constructor then replaces the static executor with a new one. The same
	 * Context returns the existing instance.
	 */
	public synchronized static IMManager getInstance(Context context) {
		IMLogUtils.d(getTAG(), " getInstance context:" + context);
		if (context != mContext) {
			instance = null;
			mContext = null;
		}
		if (instance == null) {
			instance = new IMManager(context);
		}
		return instance;
	}


	/**
	 * Example: action "A", bizSystem "order" and bizType "pay" give the key "A_order_pay". Adding
	 * again with the same pair replaces the earlier listener.
	 */
	public void addMessageListener(Context context, String bizSystem, String bizType, IMMessageListener msgListener) {
		msgListeners.put(IMConstants.getMqttMsgReceivedIntent(context) + "_" + bizSystem + "_" + bizType, msgListener);
	}

	/**
	 * Receives every message array, whatever its bizSystem and bizType.
	 */
	public void addAllMessageListener(Context context, IMMessageListener msgListener) {
		msgListeners.put(IMConstants.getMqttMsgReceivedIntent(context) + "_" + IMConstants.BIZAllMESSAGE_ACTION, msgListener);
	}

	public void addConnectStatusListener(Context context, IMConnectStatusListener statusListener) {
		// Only one status listener is kept, and a later call replaces the earlier one. The context
		// argument is not used.
		this.statusListener = statusListener;
	}

	public synchronized void register(Context context) {
		IMLogUtils.d(getTAG(), " IMManager : " + this);
		IMLogUtils.d(getTAG(), "============= register(Context context) IMManagerListener  ============== ");
		try {
			IntentFilter location_intentFilter = new IntentFilter();
			// The filter is built from the keys present at this moment, so listeners added after
			// register get no broadcasts of their own action until register runs again.
			for (String key : msgListeners.keySet()) {
				location_intentFilter.addAction(key);
			}
			// Not exported: only this app's own push service may send these actions.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(msgReceiver, location_intentFilter, Context.RECEIVER_NOT_EXPORTED);

				// Connection status uses a separate receiver with its own action, so status
				// updates do not go through message dispatch.
				context.registerReceiver(connectStatusReceiver, new IntentFilter(IMConstants.getActionMqttConnectionStatus(context)), Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(msgReceiver, location_intentFilter);

				context.registerReceiver(connectStatusReceiver, new IntentFilter(IMConstants.getActionMqttConnectionStatus(context)));
			}

		} catch (Exception e) {
			IMLogUtils.e(getTAG(), "============= register(Context context) IMManagerListener   fail  ============== ");
			e.printStackTrace();
		}
	}

	/**
	 * Unregisters both receivers and drops every message listener, so listeners must be added
	 * again before the next register.
	 */
	public synchronized void unRegister(Context context) {
		try {
			IMLogUtils.d(getTAG(), " IMManager : " + this);
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) IMManagerListener =============");
			context.unregisterReceiver(msgReceiver);
			context.unregisterReceiver(connectStatusReceiver);
			msgReceiver = null;
			connectStatusReceiver = null;
			msgListeners.clear();
		} catch (Exception e) {
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) IMManagerListener fail  ============= ");
			e.printStackTrace();
		}
	}

	public synchronized void unRegisterMessageListener(Context context) {
		try {
			IMLogUtils.d(getTAG(), " IMManager : " + this);
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) unRegisterMessageListener =============");
			context.unregisterReceiver(msgReceiver);
			msgListeners.remove(msgReceiver);
			msgReceiver = null;
		} catch (Exception e) {
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) unRegisterMessageListener fail  ============= ");
			e.printStackTrace();
		}
	}

	public synchronized void unRegisterConnectStatusListener(Context context) {
		try {
			IMLogUtils.d(getTAG(), " IMManager : " + this);
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) unRegisterConnectStatusListener =============");
			context.unregisterReceiver(connectStatusReceiver);
			msgListeners.remove(connectStatusReceiver);
			connectStatusReceiver = null;
		} catch (Exception e) {
			IMLogUtils.d(getTAG(), " ================ unRegister(Context context) unRegisterConnectStatusListener fail  ============= ");
			e.printStackTrace();
		}
	}

	private BroadcastReceiver msgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				IMLogUtils.d(getTAG(), "msgReceiver : ");
				// Moves parsing and dispatch off the thread that runs onReceive, onto the shared
				// executor.
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						IMLogUtils.d(getTAG(), "msgReceiver : receiveMsg");
						long startS = System.currentTimeMillis();
						//消息接收广播
						Bundle bundle = intent.getExtras();
						String content = bundle.getString(IMConstants.BIZMESSAGEARRAY);
						arrayMessageProcess(context, intent, content);

						long endS = System.currentTimeMillis();
						IMLogUtils.d(getTAG(), "********************接收一条消息的时间：" + (endS - startS));
					}
				});


			} catch (Exception e) {
				IMLogUtils.e(getTAG(), "************** msgReceiver fail ,e:" + e);
				e.printStackTrace();
			}
		}

		// Dispatches a message array to the listeners registered for all messages or for its bizSystem/bizType
		private void arrayMessageProcess(Context context, Intent intent,
										 String content) {
			IMLogUtils.d(getTAG(), "arrayMessage content:" + content);
			// Only text that begins with "[" is dispatched. Any other content is logged above and
			// then dropped.
			if (content.startsWith("[")) {
				Bundle bundle = intent.getExtras();
				String bizType = bundle.getString(IMConstants.BIZTYPE);
				String bizSystem = bundle.getString(IMConstants.BIZSYSTEM);
				// Matching listeners are gathered first and called afterwards. An all-messages
				// listener and a typed listener can both match, so one message may reach several
				// listeners.
				List<IMMessageListener> processListeners = new ArrayList<IMMessageListener>();
				for (String key : msgListeners.keySet()) {
					IMMessageListener imListener = msgListeners.get(key);
					if (key.endsWith(IMConstants.BIZAllMESSAGE_ACTION)) {
						processListeners.add(imListener);
					} else {
						// Suffix match. With bizSystem "order" and bizType "pay", the key
						// "A_order_pay" matches because it ends with "order_pay".
						if (key.endsWith(bizSystem + "_" + bizType)) {
							processListeners.add(imListener);
						}
					}
				}
				for (IMMessageListener imMessageListener : processListeners) {
					imMessageListener
							.receiveMessage(context, content, bizSystem);
				}
			}
		}
	};

	BroadcastReceiver connectStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			IMLogUtils.d(getTAG(), "connectStatusReceiver : ");

			// A missing status-code extra defaults to 1.
			int statusCode = intent.getIntExtra(IMConstants.MQTT_STATUS_CODE, 1);
			String statusMsg = intent.getStringExtra(IMConstants.MQTT_STATUS_MSG);
			try {
				// An exception from this call, including one raised when no status listener has
				// been set, is caught and logged.
				statusListener.onConnectStatusCallBack(statusCode, statusMsg);
			} catch (Exception e) {
				IMLogUtils.e(getTAG(), statusCode + "_" + statusMsg + " connectStatusCallBack fail , e:" + e);
				e.printStackTrace();
			}
		}
	};

	public synchronized <T>void sendMessageByHttp(final Context context, final IMMessageEntity imMessageEntity, final IMRequestHandler<T> imRequestHandler) {
		//消息服务停止状态
		if (!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMLogUtils.e(getTAG(), "************** 消息服务停止状态，不能进行消息相关操作 ****************");
			return;
		}
		try {
			// If the executor is missing or shut down, the message is skipped without a log entry.
			if (executorService != null && !executorService.isShutdown() && !executorService.isTerminated()) {
				executorService.execute(new Runnable() {
					@Override
					public void run() {
						//消息服务停止状态
						if (!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
							IMLogUtils.e(getTAG(), "************** 消息服务停止状态，不能进行消息相关操作 ****************");
						} else if (IMSDK.checkMqttConnectParamters(context)) {
							IMManagerInternal.sendMessageByHttp(context, imMessageEntity, imRequestHandler);
						} else {
							IMLogUtils.e(getTAG(), "************** 服务未启动，请启动服务！  ****************");
						}
					}
				});
			}
		} catch (Exception e) {
			IMLogUtils.e(getTAG(), "************** sendMessageByHttp() fail  ****************");
			e.printStackTrace();
		}
	}

	synchronized void sendMessageByMqtt(final Context context, final IMMessageEntity imMessageEntity) {
		//消息服务停止状态
		if (!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMLogUtils.e(getTAG(), "************** 消息服务停止状态，不能进行消息相关操作 ****************");
			return;
		}
		try {
			executorService.execute(new Runnable() {
				@Override
				public void run() {
					Gson gson = new Gson();
					// The whole entity is sent as its Gson JSON form.
					String str_result = gson.toJson(imMessageEntity);
					Intent intent = new Intent(IMConstants.ACTION_MQTT_PUBLISH_MSG);
					// Limits delivery to receivers in this app's own package.
					intent.setPackage(context.getPackageName());
					intent.putExtra(IMConstants.MQTT_PUBLISH_KEY_MSG,
							str_result);
					// The entity's msgSource is used as the publish topic.
					intent.putExtra(IMConstants.MQTT_PUBLISH_MSG_KEY_TOPIC,
							imMessageEntity.getMsgSource());
					context.sendBroadcast(intent);
				}
			});
		} catch (Exception e) {
			IMLogUtils.e(getTAG(), "************** sendMessageByMqtt() fail  ****************");
			e.printStackTrace();
		}
	}

	public synchronized void setLastMessageTimeByCreateTime(Context context, long messageTime) {
		//消息服务停止状态
		if (!IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMLogUtils.e(getTAG(), "************** 消息服务停止状态，不能进行消息相关操作 ****************");
			return;
		}
		// The time is saved in account preferences only when the service flag is on. Otherwise the
		// call is logged and ignored.
		IMAccountPreferences.getInstance(context).setCreateTime(messageTime);
	}

	public synchronized void clearMessageCache(Context context) {
		// Unlike the send methods, this runs whether or not the service flag is on.
		IMDAOManager.getManagerInstance(context).clearLocalData();
	}
}
