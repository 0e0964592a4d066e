/*
 * Runs one shared MQTT client in the background: it connects, keeps the link checked through ping
 * alarms and network broadcasts, subscribes to the account's topics, reports topic status and
 * publishes messages that arrive as start intents. onCreate builds the client, registers the
 * receivers and queues a connect on a single-thread executor; doStart later makes up to three
 * connect attempts and then subscribes. The static flags isMqttConnecting, pingCount and
 * mqtt_keep_connection_multiple are shared by every instance and reset after each connect attempt,
 * on network loss and on stop. Publishing and subscribing run on IMThreadManager's pool, and
 * status changes go out as broadcasts through changeMqttStatusNow. Stopping starts in onDestroy
 * and ends in stopRunnable, which reports the outcome to the stop listener through
 * stopServiceHandler.
 */
package cn.torsalio.im.mqtt.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import cn.torsalio.im.db.IMDAOManager;
import cn.torsalio.im.http.IMBaseHttpRequest;
import cn.torsalio.im.mqtt.impl.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import cn.torsalio.im.mqtt.impl.MqttTopic;
import cn.torsalio.im.mqtt.impl.paho.PahoMqttClientFactory;
import cn.torsalio.im.mqtt.interfaces.IMqttClient;
import cn.torsalio.im.mqtt.interfaces.IMqttClientFactory;
import cn.torsalio.im.mqtt.interfaces.IMqttConnectOptions;
import cn.torsalio.im.mqtt.interfaces.IMqttPersistence;
import cn.torsalio.im.preferences.IMAccountPreferences;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.protocols.model.UpRealTimePacket;
import cn.torsalio.im.protocols.model.UpSpanTimePacket;
import cn.torsalio.im.receiver.TimeTickReceiver;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMNetworkUtils;
import cn.torsalio.im.utils.IMThreadManager;

import com.alibaba.fastjson.JSON;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * im中建立mqtt的链接管理中心,建立mqtt 的链接,ping操作,主题的状态上报，以及发布消息操作也都在此Service中
 */
public class MqttManagerService extends Service {
	static final short MQTT_KEEP_CONNECTION = 60;

	/**
	 * Passed to setKeepAliveInterval on every connect in connectMqtt.
	 */
	private final static short MQTT_KEEP_ALIVE = 300; // MQTT存活时间 300 秒（心跳）
	/**
	 * Static, so it outlives a single service instance; doStart, network loss and stopRunnable
	 * reset it to 1.
	 */
	static AtomicInteger mqtt_keep_connection_multiple = new AtomicInteger(1); // 长连接次数
	/**
	 * Reset to 0 at the same points as the connection multiple.
	 */
	static AtomicInteger pingCount = new AtomicInteger(0); // ping的次数

	/**
	 * Guards against queuing a second connect: submitConnectMqttTask sets it before queuing, and
	 * the doStart task, network loss and stopRunnable clear it.
	 */
	static AtomicBoolean isMqttConnecting = new AtomicBoolean(false);
	/**
	 * Set when the network is lost, so the next "network available" broadcast reports
	 * HADCONNECTED_INTERNET once and then clears it.
	 */
	private static AtomicBoolean isNetChanged = new AtomicBoolean(false);
	/**
	 * Age in milliseconds that a topic recorded by topicTimeHandler must exceed before its
	 * real-time status is published.
	 */
	private static final int TOPICUPLOADSTATUS_INTERVALTIME = 60 * 1000;// 上报的时间间隔60s
	/**
	 * Delay between topicTimeHandler's scans, each of which posts the next.
	 */
	private static final int TOPICUPLOADSTATUS_SENDTIME = 10 * 1000;// 上报的循环间隔10s
	/**
	 * Repeat interval of the alarm set in uploadAllTopicsStatusTask: 600000 ms.
	 */
	private static final int UPLOADTOPICSSTATUS_SENDTIME = 10 * 60 * 1000;// 上报所有topic的时间间隔10min
	/**
	 * Recreated in each onCreate. A single thread keeps connect tasks in order, and after
	 * shutdownNow in onDestroy both submitConnectMqttTask and doStart skip their work.
	 */
	private static ExecutorService executor; // 用于进行点连接线程的ExecutorService

	/**
	 * Runs on its own thread, started from onDestroy. It cancels HTTP work, stops the thread pool,
	 * disconnects, cancels timers, resets the DAO, releases any waiter on the latch and clears the
	 * shared flags. Then it polls until the system no longer lists the service as running.
	 */
	private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {

			IMBaseHttpRequest.getInstance().cancelAllHttpRequests();
			// 停止业务线程池
			IMThreadManager.getInstance().stopThreadPool();
			disconnectMqtt(mContext);
			cancelAllTimeTask(mContext);

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			IMDAOManager.getManagerInstance(mContext).reset();
			// The count goes down only while it is above zero, so a thread waiting on the latch is
			// released once and a second stop does nothing to it.
			if(IMManagerInternal.countDownLatch !=null &&  IMManagerInternal.countDownLatch.getCount()>0){
				IMManagerInternal.countDownLatch.countDown();
			}
			isMqttConnecting.set(false);
			pingCount.set(0);
			mqtt_keep_connection_multiple.set(1);

			IMLogUtils.d(getTAG(), "************onDestroy   isMqttConnecting="
					+ isMqttConnecting + ", mqtt is Connected="
					+ isMqttConnected());
			// The service's class and package name identify it in the running-service check made
			// by IMManagerUtils.isServiceStart.
			String className = MqttManagerService.class.getName();
			String packageName = mContext.getPackageName();
			AtomicBoolean startRunning = new AtomicBoolean(
					IMManagerUtils.isServiceStart(mContext, packageName,
							className));
			// Polling budget: 120 rounds with a 500 ms sleep each, about 60 s. Each round cancels
			// timers, HTTP work and the thread pool again, and clears the service-start
			// preference.
			AtomicInteger waitCount = new AtomicInteger(120);
			// decrementAndGet runs before the compare. Starting from 120, the loop can run 120
			// times, and if the service is still listed after that, the final check leaves
			// waitCount at -1. If the service is not listed at the start, the && short-circuits,
			// so the count is never decremented and stays 120.
			while (startRunning.get() && (waitCount.decrementAndGet()) >= 0) {
				try {
					IMLogUtils.d(getTAG(), "stopServiceTimeout:" + waitCount);
					// 停止所有定时器
					cancelAllTimeTask(mContext);
					IMBaseHttpRequest.getInstance().cancelAllHttpRequests();
					// 停止业务线程池
					IMThreadManager.getInstance().stopThreadPool();
					startRunning.set(IMManagerUtils.isServiceStart(mContext,
							packageName, className));
					IMAppPreferences.getInstance(mContext).setMqttServiceStart(
							false);
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A negative count means polling ran out, so message 2000 (failure) is sent; otherwise
			// 1000 (success). Any pending message with the same code is removed first, so only one
			// of each is queued.
			if (waitCount.get() < 0) {
				if (stopServiceHandler.hasMessages(2000))
					stopServiceHandler.removeMessages(2000);
				stopServiceHandler.sendEmptyMessage(2000);
			} else {
				if (stopServiceHandler.hasMessages(1000))
					stopServiceHandler.removeMessages(1000);
				stopServiceHandler.sendEmptyMessage(1000);
			}

			IMLogUtils
					.d(getTAG(),
							"\n\r\n\r\n*************   onDestroy complete   ******************\n\r\n\r\n");
		}
	};

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the service, so
	 * stop results are delivered on that thread rather than on stopRunnable's thread.
	 */
	Handler stopServiceHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// The stopping flag is cleared only while the service-start preference is false.
			if (!IMAppPreferences.getInstance(mContext).getMqttServiceStart()) {
				IMAppPreferences.getInstance(mContext).setMqttServiceIsStopping(
						false);
			}
			// 1000 means the service stopped within the polling budget, 2000 means it did not. The
			// USERSTOP status is broadcast only when a listener is registered.
			switch (msg.what) {
			case 1000:
				if (imServiceListener != null) {
					imServiceListener.onCompletedStop(true);
					changeMqttStatusNow(mContext,
							ConnectionStatus.NOTCONNECTED_USERSTOP,
							"user stop service success");
					IMLogUtils.d(getTAG(), "***********stop service success********");
				}
				break;
			case 2000:
				if (imServiceListener != null) {
					imServiceListener.onCompletedStop(false);
					changeMqttStatusNow(mContext,
							ConnectionStatus.NOTCONNECTED_USERSTOP,
							"user stop service fail ");
					IMLogUtils.d(getTAG(), "***********stop service fail********");
				}
				break;
			}
			// Cleared after any result, so each listener hears about at most one stop.
			imServiceListener = null;
			super.handleMessage(msg);
		}

	};

	/**
	 * Tracks when topics were reported. Message 1 records a topic, sent as JSON under "TOPIC",
	 * with the current elapsed time. Message 0 publishes and drops every entry older than 60 s,
	 * then posts itself again 10 s later. For example, a topic recorded at 100000 ms is still kept
	 * at 160000 (the difference 60000 is not above the limit) and is reported at the scan at
	 * 170000 (70000).
	 */
	Handler topicTimeHandler = new Handler() {
		// Touched only from this handler's thread. Recording a topic that equals one already in
		// the map replaces its time, which restarts its 60 s window.
		Map<Topic, Long> topicTimeStatusMap = new HashMap<Topic, Long>();

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				try {

					// Removal goes through the iterator, so entries can be dropped during the scan
					// without a ConcurrentModificationException.
					Iterator<Topic> iterator = topicTimeStatusMap.keySet().iterator();
					while (iterator.hasNext()) {
						Topic topic = iterator.next();
						long beginTime = topicTimeStatusMap.get(topic);
						if (SystemClock.elapsedRealtime() - beginTime > TOPICUPLOADSTATUS_INTERVALTIME) {
							iterator.remove();
							uploadOneTopicStatusTask(
									MqttManagerService.this, topic);
						}
					}
					// The next scan is posted inside the try, so an exception during a scan ends
					// the cycle until subscribeToTopics posts message 0 again.
					topicTimeHandler.sendEmptyMessageDelayed(0,
							TOPICUPLOADSTATUS_SENDTIME);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 1) {
				String topicStr = msg.getData().getString("TOPIC");
				Topic topic = JSON.parseObject(topicStr, Topic.class);
				topicTimeStatusMap.put(topic, SystemClock.elapsedRealtime());
			}

			super.handleMessage(msg);
		}

	};

	public static final int SERVICE_KEEP_START = 1000 * 60 * 5; // 5分钟定时运行
	/**
	 * Held from requestWakeLock until the doStart task calls releaseWakeLock.
	 */
	private PowerManager.WakeLock mWakeLockKeepRunningCPU = null;

	/**
	 * Passed as null to the client factory on each creation.
	 */
	private IMqttPersistence usePersistence = null;
	/**
	 * Applied as the clean-session option on every connect.
	 */
	private boolean mqttCleanSession = true;
	private IMqttClientFactory mqttClientFactory;
	private MqttCallback mqttCallback;
	/**
	 * Static and shared by every instance; initMqttClient replaces it, and every method reads it
	 * through this field.
	 */
	static IMqttClient mqttClient = null;
	Context mContext;
	private IMManagerInternal imManager;

	TelephonyManager telephonyManager;
	PhoneStateChangeListener phoneStateChangeListener;

	private NetworkConnectionReceiver netConnReceiver;
	private PingSender pingSender;
	private TimeTickReceiver timeTickReceiver;

	private String mqttClientId;
	/**
	 * The last status that was broadcast; subscribe and unsubscribe results broadcast it again
	 * with their own description.
	 */
	ConnectionStatus connectionStatus = ConnectionStatus.PREPARE_CONNECT;

	/**
	 * Set through setIMServiceListener and consumed once by stopServiceHandler.
	 */
	static IMStopServiceListener imServiceListener;

	static String getTAG() {
		return MqttManagerService.class.getSimpleName();
	}

	public MqttManagerService() {
		super();
		IMLogUtils
				.d(getTAG(),
						" ************  IMService MqttManagerService() "
								+ "****************** MqttManagerService.this="
								+ MqttManagerService.this);
	}

	/********************************** main method ***************************/

	@Override
	public void onCreate() {
		super.onCreate();
		// The debug flag is read from preferences before anything is logged, so onCreate's own
		// messages follow the stored setting.
		IMLogUtils.ISDEBUG = IMAppPreferences.getInstance(this).getDebug();
		IMLogUtils.d(getTAG(),
				" ************  IMService onCreate ******************  ");
		IMLogUtils.d(getTAG(), "oncreate Thread.currentThread().getName():"
				+ Thread.currentThread().getName() + ",threadId:"
				+ Thread.currentThread().getId());
		// initial executor
		executor = Executors.newSingleThreadExecutor();
		// create imManager
		imManager = getIMManagerInternal();
		// Must be set before receiverRegister and submitConnectMqttTask, which read mContext.
		mContext = this;

		// initial MQTT client
		initMqttClient(this);
		// register receiver
		receiverRegister();

		// Queues the first connect only when the network is up and no connect is pending or open.
		// Otherwise a later network broadcast or ping alarm tries again.
		submitConnectMqttTask();

		// start Running Check PushService
		IMManagerUtils.startCheckPushService(this);
	}

	/**
	 * Caches the singleton in imManager as well as returning it.
	 */
	IMManagerInternal getIMManagerInternal() {
		imManager = IMManagerInternal.getInstance(this);
		return imManager;
	}

	/**
	 * Synchronized on the service, so the check and the flag update below happen together for
	 * concurrent callers such as the network and ping receivers.
	 */
	synchronized void submitConnectMqttTask() {
		IMLogUtils.d(getTAG(), "submitConnectMqttTask(): isMqttConnecting= "
				+ isMqttConnecting.get() + ",isMqttConnected()="
				+ isMqttConnected() + ", executor.isShutdown()="
				+ executor.isShutdown() + ", MqttManagerService.this=" + this);
		// All four conditions must hold: network up, no pending connect, not connected, and the
		// executor still accepting tasks.
		if (IMNetworkUtils.isNetworkAvailable(mContext)
				&& !isMqttConnecting.get() && !isMqttConnected()
				&& !executor.isShutdown()) {
			// The flag is set before the task is queued, so a second call cannot queue a duplicate
			// connect while one is pending. The query's failure paths or doStart's task clear it again.
			isMqttConnecting.set(true);
			IMLogUtils.d(getTAG(),
					"***********submitConnectMqttTask() set isMqttConnecting :"
							+ isMqttConnecting + ", MqttManagerService.this="
							+ this);
			executor.execute(new Runnable() {
				@Override
				public void run() {
					// topics and the messages missed first; the query then connects (doStart)
					imManager.queryTopicAndMessage(mContext);
				}
			});
		}
	}

	/********************************** MqttManagerService function ***********************/

	synchronized void doStart(final Context context) {
		// Returns without queuing when the executor is shut down or the client is already
		// connected. In that case the shared flags are left unchanged.
		IMLogUtils.i(getTAG(), "******   doStart()   **********");
		if (executor.isShutdown() || executor.isTerminated() || isMqttConnected()) {
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				if(!IMNetworkUtils.isNetworkAvailable(mContext)){
					changeMqttStatusNow(
							context,
							ConnectionStatus.NOTCONNECTED_NOINTERNET,
							"Waiting for useful network connection");
				}else {
					int connectCount = 0;
					boolean isMqttClientConnect = false;
					// (3 - connectCount) > 0 allows at most three connectMqtt calls, with counts
					// 0, 1 and 2, and the loop stops at the first success. For example, fail,
					// fail, success makes three calls and then subscribes. Each failure broadcasts
					// CONNECT_TO_MQTTSERVER_ERROR.
					while ((3 - connectCount) > 0 && !isMqttClientConnect) {

						isMqttClientConnect = connectMqtt(context);
						connectCount++;
					}
					if (isMqttClientConnect) {
						subscribeToTopics(context, getMqttTopics(context));
					}
				}

				// Reset whether or not the connect succeeded, so the next ping alarm or network
				// broadcast can queue a new attempt.
				isMqttConnecting.set(false);
				pingCount.set(0);
				mqtt_keep_connection_multiple.set(1);

				IMLogUtils.d(getTAG(),
						"***********doStart() set isMqttConnecting :"
								+ isMqttConnecting + ", MqttManagerService.this="
								+ MqttManagerService.this);
				// A ping alarm is scheduled after every attempt, and the wake lock is released if
				// one is held.
				IMManagerUtils.scheduleNextPing(context);
				releaseWakeLock();
			}
		});

	}

	@Override
	public void onDestroy() {
		// The receivers are always unregistered. The full teardown runs only when the
		// service-start preference is false. The polling loop, which can last about 60 s, runs in
		// stopRunnable on a new thread rather than here.
		IMLogUtils.d(getTAG(),
				"*************   onDestroy   ******************");
		unRegisterIMServiceAllReceiver();
		if (!IMAppPreferences.getInstance(mContext).getMqttServiceStart()) {
			imManager = null;
			executor.shutdownNow();
			cancelAllTimeTask(mContext);
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			new Thread(stopRunnable).start();
		}
	}

	/******************************** broadcast receiver ********************************/

	private void receiverRegister() {

		// Each receiver instance is created once and reused. All of them must be undone by
		// unRegisterIMServiceAllReceiver in onDestroy.
		IMLogUtils.d(getTAG(), "########## receiver Register , MqttManagerService.this="
				+ this);

		if (netConnReceiver == null) {
			netConnReceiver = new NetworkConnectionReceiver();
		}
		registerReceiver(netConnReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));

		if (pingSender == null) {
			pingSender = new PingSender();
		}

		registerReceiver(pingSender, new IntentFilter(
				IMConstants.getMqttPingAction(mContext)));
		if (timeTickReceiver == null) {
			timeTickReceiver = new TimeTickReceiver();
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_TIME_TICK);
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(timeTickReceiver, intentFilter);

		// Subscribes PhoneStateChangeListener, which is given this service, to data-connection
		// state changes.
		if (telephonyManager == null)
			telephonyManager = (TelephonyManager) mContext
					.getSystemService(Service.TELEPHONY_SERVICE);
		if (phoneStateChangeListener == null)
			phoneStateChangeListener = new PhoneStateChangeListener(this);
		telephonyManager.listen(phoneStateChangeListener,
				PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

	}

	private void unRegisterIMServiceAllReceiver() {
		IMLogUtils.d(getTAG(), "\r\n\n**************unRegisterIMServiceAllReceiver() , MqttManagerService.this="
				+ this);
		// All unregistrations share one try, so if one throws, the rest are skipped and the
		// exception is only logged.
		try {
			// unregister NetworkConnectionReceiver
			if (netConnReceiver != null)
				unregisterReceiver(netConnReceiver);

			if (pingSender != null)
				unregisterReceiver(pingSender);
			if (timeTickReceiver != null) {
				unregisterReceiver(timeTickReceiver);
			}

			if (phoneStateChangeListener != null && telephonyManager != null)
				telephonyManager.listen(phoneStateChangeListener,
						PhoneStateListener.LISTEN_NONE);
		} catch (Exception e) {
			IMLogUtils	.e(getTAG(), "***********  unregister broadcast failed exception:",
					e);
		}

	}

	/**
	 * Implementation of NetworkConnectionListener
	 */
	private class NetworkConnectionReceiver extends BroadcastReceiver {
		/**
		 * On losing the network it broadcasts the loss, disconnects, marks the change and clears
		 * the shared flags. On having a network it reports the recovery once and queues a connect
		 * if the client is not connected.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			IMLogUtils.d(getTAG(),
					"NetworkConnectionReceiver onReceive, MqttManagerService.this="
							+ MqttManagerService.this);
			if (!IMNetworkUtils.isNetworkAvailable(mContext)) {
				IMLogUtils.d(getTAG(), "Waiting for useful network connection");
				changeMqttStatusNow(context,
						ConnectionStatus.NOTCONNECTED_NOINTERNET,
						"Waiting for useful network connection");
				disconnectMqtt(context);
				isNetChanged.set(true);
				isMqttConnecting.set(false);
				pingCount.set(0);
				mqtt_keep_connection_multiple.set(1);
			} else {
				IMLogUtils.d(getTAG(), " network had connected 1 ");
				if (isNetChanged.get()) {
					IMLogUtils.d(getTAG(), " network had connected 2");
					isNetChanged.set(false);
					changeMqttStatusNow(context,
							ConnectionStatus.HADCONNECTED_INTERNET,
							"network had connected ");
				}
				if (!isMqttConnected()) {
					submitConnectMqttTask();
				}
			}

		}
	}

	/**
	 * Implementation of ping timer broadcast receiver
	 */
	private class PingSender extends BroadcastReceiver {
		/**
		 * Handles the ping alarm. With a network, it broadcasts the current status, queues a
		 * connect when none is pending or open, and schedules the next ping. Without a network, no
		 * next ping is scheduled here; the doStart task schedules one after a later connect
		 * attempt.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			IMLogUtils.d(getTAG(),
					"####    PingSender onReceive , MqttManagerService.this="
							+ MqttManagerService.this);
			if (!IMNetworkUtils.isNetworkAvailable(mContext)) {
				changeMqttStatusNow(context,
						ConnectionStatus.NOTCONNECTED_NOINTERNET,
						"Waiting for useful network connection");
			} else {
				// checkConnetctionStatus also broadcasts the status it finds, so every ping alarm
				// with a network produces a status broadcast.
				if (!isMqttConnecting.get() && !checkConnetctionStatus(context)) {
					if(IMNetworkUtils.isNetworkAvailable(mContext)){
						submitConnectMqttTask();}
				}
				IMManagerUtils.scheduleNextPing(context);
			}
		}
	}

	/********************************** 其他 **********************************/

	void changeMqttStatusNow(Context context,
			ConnectionStatus newStatus, String desc) {
		// Stores the status, appends " @ " and the current time from Timestamp.toString to the
		// description, and broadcasts both through IMManagerUtils.
		connectionStatus = newStatus;
		Timestamp time = new Timestamp(new Date().getTime());
		desc += "  @  " + time.toString();
		IMLogUtils.d(getTAG(), "connectionStatus now :" + connectionStatus.toString()+ "  \n desc: " + desc);
		IMManagerUtils.broadcastMqttConnectionStatus(context, connectionStatus,
				desc);
	}

	/**
	 * 检查MQTT连接状态
	 * @param context
	 * @return
	 */
	private boolean checkConnetctionStatus(Context context) {

		// Three cases: no network gives NOTCONNECTED_NOINTERNET; a client that is not connected
		// re-broadcasts the stored status, with CONNECTED downgraded to NOTCONNECTED_UNKNOWN so a
		// stale connected state is not repeated; a connected client gives CONNECTED and returns
		// true.
		boolean isConnect = false;

		if (!IMNetworkUtils.isNetworkAvailable(mContext)) {
			changeMqttStatusNow(context,
					ConnectionStatus.NOTCONNECTED_NOINTERNET,
					"Waiting for useful network connection");
		} else if (!isMqttConnected()) {

			if (connectionStatus == ConnectionStatus.CONNECTED) {
				connectionStatus = ConnectionStatus.NOTCONNECTED_UNKNOWN;
			}
			changeMqttStatusNow(context, connectionStatus, "not connected ");
		} else {
			isConnect = true;
			changeMqttStatusNow(context, ConnectionStatus.CONNECTED,
					"Connected");
		}

		return isConnect;
	}

	/**
	 * @return whether the android service can be regarded as online
	 */
	final synchronized boolean isMqttConnected() {
		// Synchronized on the service like connectMqtt, so a caller on another thread waits while
		// a blocking connect is running.
		IMLogUtils.d(getTAG(), "mqttClient = " + mqttClient
				+ ",mqttClient.isConnected() = "
				+ ((mqttClient != null) ? mqttClient.isConnected() : ""));
		if (mqttClient != null && mqttClient.isConnected()) {
			return true;
		}
		return false;
	}

	final List<MqttTopic> getMqttTopics(Context context) {
		// One MqttTopic is built from each topic string stored in the account preferences, in the
		// stored order.
		List<MqttTopic> listTopics = new ArrayList<MqttTopic>();
		List<Topic> topicList = IMAccountPreferences.getInstance(context)
				.getTopics();
		for (Topic topic : topicList) {
			listTopics.add(new MqttTopic(topic.getTopic()));
		}
		IMLogUtils.d(getTAG(), "************current listTopics = " + listTopics+"\n\r\n\r\n**********************");
		return listTopics;

	}

	private synchronized IMqttClient initMqttClient(Context context) {
		// Any existing connection is closed before the client is replaced.
		disconnectMqtt(context);
		try {

			// Host, port and client id come from the app preferences. If creation throws
			// MqttException, mqttClient keeps its previous value (null on first creation) and
			// connectMqtt later reports invalid parameters.
			mqttClientFactory = new PahoMqttClientFactory();
			mqttCallback = new MqttCallback(this);
			String serverUri = IMAppPreferences.getInstance(context)
					.getIMConfiguration().getImHost();

			int port = IMAppPreferences.getInstance(context)
					.getIMConfiguration().getImPort();

			mqttClientId = IMAppPreferences.getInstance(context).getClientId();
			mqttClient = mqttClientFactory.create(serverUri, port, mqttClientId,
					usePersistence);
			mqttClient.setCallback(mqttCallback);

			IMLogUtils.d(getTAG(), " initMqttClient success mqttClient ="
					+ mqttClient);
		} catch (MqttException e) {
			changeMqttStatusNow(context,
					ConnectionStatus.NOTCONNECTED_INVALID_PARAMETER,
					"Invalid connection parameters");
			IMLogUtils.d(getTAG(), " initMqttClient error mqttClient == null");
		}
		return mqttClient;
	}

	/**
	 * @return whether the MQTT client is connected afterwards
	 */
	final synchronized boolean connectMqtt(Context context) {
		// Returns false when there is no client and true at once when already connected. Otherwise
		// it connects with a token and password from preferences, the 300 s keep-alive and clean
		// session. The connect call blocks while the service lock is held.
		boolean isSuccess = false;
		if (mqttClient == null) {
			changeMqttStatusNow(context,
					ConnectionStatus.NOTCONNECTED_INVALID_PARAMETER,
					"Invalid connection parameters");
			IMLogUtils.d(getTAG(),
					"connectMqtt  initMqttClient error mqttClient == null");
			return isSuccess;
		}

		if (isMqttConnected()) {
			isSuccess = true;
			return isSuccess;
		}

		IMLogUtils.d(getTAG(),
				" connectMqtt init mqttClient success，mqttClientId :"
						+ mqttClientId);
		changeMqttStatusNow(context, ConnectionStatus.CONNECTING,
				"Waiting  Connecting");
		IMLogUtils.d(getTAG(), " connectMqtt CONNECTING，mqttClientId :"
				+ mqttClientId + ",MqttService.this=" + this);
		AtomicBoolean isConnect = new AtomicBoolean(false);
		try {

			IMqttConnectOptions options = new MqttConnectOptions();
			options.setCleanSession(mqttCleanSession);
			String accountToken = IMAppPreferences.getInstance(context)
					.getAccountToken();
			String accountPwd = IMAppPreferences.getInstance(context)
					.getAccountPassword();

			char[] accountPwdArr = accountPwd.toCharArray();
			options.setUserName(accountToken);
			options.setPassword(accountPwdArr);
			options.setKeepAliveInterval(MQTT_KEEP_ALIVE);

			// Connect to Server
			mqttClient.connect(options);
			// CONNECTED is broadcast only after connect returns without an exception.
			changeMqttStatusNow(context, ConnectionStatus.CONNECTED,
					"Connected");
			IMLogUtils.d(getTAG(), " connectMqtt CONNECT success，mqttClientId :"
					+ mqttClientId);

			isConnect.set(true);

		} catch (MqttException e) {

			IMLogUtils.e(getTAG(), " connectMqtt CONNECT to mqtt fail，mqttClientId :"
					+ mqttClientId);

			// The exception message is appended to the broadcast description.
			String message = "Unable to connect @ (" + e.getMessage() + ")";
			changeMqttStatusNow(context,
					ConnectionStatus.CONNECT_TO_MQTTSERVER_ERROR, message);
			// if MQTT client obviously is not null, then check connection
			if (isMqttConnected()) {
				disconnectMqtt(context);
			}

			isConnect.set(false);
		} finally {
			IMLogUtils
					.e(getTAG(), " connectMqtt CONNECT isSuccess :" + isConnect.get());
			// The result is read in finally, so both the success and the MqttException paths
			// return the flag's final value.
			isSuccess = isConnect.get();
		}
		return isSuccess;
	}

	/**
	 * Cancels the service-check, push-check and ping alarms and the all-topics alarm. It also
	 * removes pending topic-scan messages and topic-recording messages, so any topics not yet
	 * recorded are lost.
	 */
	final void cancelAllTimeTask(Context context) {
		// stop the Alarm manager to check MqttService
		IMManagerUtils.stopCheckMqttManagerService(context);
		IMManagerUtils.stopCheckPushService(context);
		IMManagerUtils.cancelScheduleNextPing(context);
		cancelUploadAllTopicsStatusTask(mContext);
		if (topicTimeHandler.hasMessages(0))
			topicTimeHandler.removeMessages(0);
		if (topicTimeHandler.hasMessages(1))
			topicTimeHandler.removeMessages(1);
	}

	/**
	 * Disconnects only a connected client and only logs failures. The client object is kept, so a
	 * later connectMqtt reuses it.
	 */
	final void disconnectMqtt(Context context) {
		IMLogUtils.i(getTAG(), "***********************    disconnectMqtt!  mqttClientId :"
				+ mqttClientId);
		try {
			if (mqttClient != null && mqttClient.isConnected()) {
				mqttClient.disconnect();
			}
		} catch (MqttPersistenceException e) {
			IMLogUtils.i(getTAG(), "mqttClient.disconnect fail ");
			e.printStackTrace();
		} catch (MqttException e) {
			IMLogUtils.i(getTAG(), "mqttClient.disconnect fail ");
			e.printStackTrace();
		}
	}
	/**
	 * 发布消息
	 *
	 * @param mqttTopic
	 * @param mqttMessage
	 */
	private void publishMessage(final MqttTopic mqttTopic,
			final MqttMessage mqttMessage) {


		// Runs on IMThreadManager's pool. If the client is not connected, the message is only
		// logged and is not kept for a retry.
		IMThreadManager.getInstance().start(new Runnable() {

			@Override
			public void run() {
				try {
					if (!isMqttConnected()) {
						IMLogUtils.e(getTAG(), "publishMessage: isMqttConnected()="
								+ isMqttConnected());
					} else {
						IMLogUtils.d(getTAG(), " publishMessage:mqttTopic="
								+ String.valueOf(mqttTopic)
								+ ",\nmqttMessage=" + new String(mqttMessage.getPayload()));
						mqttClient.publish(mqttTopic, mqttMessage);

						IMLogUtils.d(getTAG(), " publishMessage:mqttTopic="
								+ String.valueOf(mqttTopic)
								+ " is success");
					}
				} catch (MqttException e) {

					IMLogUtils.e(getTAG(),
							"=====1======= tcp way send Message is failed! error="
									+ e.getMessage());

					e.printStackTrace();
				} catch (Exception e) {
					IMLogUtils.e(getTAG(),
							"======2====== tcp way send Message is failed! error="
									+ e.getMessage());
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 订阅topic
	 * @param context
	 * @param listTopic
     */
	void subscribeToTopics(final Context context, final List<MqttTopic> listTopic) {
		// Starts the 10 s topic scan and the all-topics alarm before checking the connection, so
		// both run even when subscribing fails. An empty or null list counts as a success without
		// any call to subscribe.
		IMLogUtils.i(getTAG(), "subscribeToTopics()");
		IMThreadManager.getInstance().start(new Runnable() {

			@Override
			public void run() {
				boolean subscribed = false;
				topicTimeHandler.sendEmptyMessageDelayed(0,
						TOPICUPLOADSTATUS_SENDTIME);
				uploadAllTopicsStatusTask(mContext);
				if (!isMqttConnected()) {
					IMLogUtils.e(getTAG(),
							" Unable to subscribeToTopics as we are not connected");
				} else {
					try {
						if (listTopic != null && listTopic.size() > 0)
							mqttClient.subscribe(listTopic
									.toArray(new MqttTopic[listTopic.size()]));
						subscribed = true;
						String message = " subscribeToTopics is success! topicList="
								+ String.valueOf(listTopic);
						changeMqttStatusNow(context, connectionStatus, message);

					} catch (IllegalArgumentException e) {
						IMLogUtils.e(getTAG(),
								"subscribeToTopics is failed - illegal argument",
								e);
					} catch (MqttException e) {
						IMLogUtils.e(getTAG(),
								"subscribeToTopics is failed - MQTT exception", e);
					}
				}
				if (!subscribed) {
					String message = "subscribeToTopics is failed ! topicList="
							+ String.valueOf(listTopic);
					changeMqttStatusNow(context, connectionStatus, message);
				}

			}

		});

	}

	/**
	 * 取消订阅topic
	 * @param context
	 * @param topicList
	 */
	void unsubscribeToTopics(final Context context, final List<MqttTopic> topicList) {
		IMLogUtils.i(getTAG(), "unsubscribeToTopics!  mqttClientId :" + mqttClientId);
		// Same pattern as subscribeToTopics: an empty list counts as a success, and any failure is
		// broadcast with the current status.
		IMThreadManager.getInstance().start(new Runnable() {

			@Override
			public void run() {
				boolean subscribed = false;
				if (!isMqttConnected()) {
					IMLogUtils.e(getTAG(),
							" Unable to unsubscribeToTopics as we are not connected");
				} else {
					try {
						if (topicList != null && topicList.size() > 0)
							mqttClient.unsubscribe(topicList
									.toArray(new MqttTopic[topicList.size()]));
						subscribed = true;
						String message = "unsubscribeToTopics is success ! topicList="
								+ topicList.toString();
						changeMqttStatusNow(context, connectionStatus, message);

					} catch (IllegalArgumentException e) {
						IMLogUtils.e(getTAG(),
								"unsubscribeToTopics is failed - illegal argument",
								e);
					} catch (MqttException e) {
						IMLogUtils.e(getTAG(),
								"unsubscribeToTopics is failed - MQTT exception", e);
					}
				}
				if (!subscribed) {
					String message = "unsubscribeToTopics is failed ! topicList="
							+ topicList.toString();
					changeMqttStatusNow(context, connectionStatus, message);
				}

			}

		});
	}



	/**
	 * 上报主题状态
	 * @param context
	 * @param topic
     */
	final void uploadOneTopicStatusTask(Context context, Topic topic) {
		// Sends a JSON packet with the topic and the client id to "/up/realTime" at QoS 1 through
		// the asynchronous publishMessage.
		UpRealTimePacket upRealTimePacket = new UpRealTimePacket();
		upRealTimePacket.setTopic(topic);
		upRealTimePacket.setClientId(IMAppPreferences.getInstance(context)
				.getClientId());
		MqttTopic mqttTopic = new MqttTopic("/up/realTime");
		mqttTopic.setQoS(1);
		MqttMessage mqttMessage = new MqttMessage(
				JSON.toJSONString(upRealTimePacket).getBytes());
		publishMessage(mqttTopic, mqttMessage);
	}

	/**
	 * Does not publish directly. It builds a PendingIntent that starts a service with the intent
	 * from IMManagerUtils.getSendMsgIntent and fires it now and then every 10 minutes. The topics
	 * are read from preferences when this runs; FLAG_UPDATE_CURRENT replaces the extras of a
	 * matching existing PendingIntent.
	 */
	final void uploadAllTopicsStatusTask(Context context) {
		UpSpanTimePacket allOnlineTopic = new UpSpanTimePacket();
		allOnlineTopic.setTopics(IMAccountPreferences.getInstance(context)
				.getTopics());
		allOnlineTopic.setClientId(IMAppPreferences.getInstance(context)
				.getClientId());
		MqttTopic mqttTopic = new MqttTopic("/up/spanTime");
		mqttTopic.setQoS(1);
		PendingIntent pi = PendingIntent
				.getService(context, IMConstants.PENDINGINTENTFLAG_ALL_TOPICS,
						IMManagerUtils.getSendMsgIntent(context, mqttTopic,
								allOnlineTopic),
						PendingIntent.FLAG_UPDATE_CURRENT);

		long firstTime = SystemClock.elapsedRealtime();
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Cancelling before setting means repeated calls leave only one repeating alarm.
		am.cancel(pi);
		am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime,
				UPLOADTOPICSSTATUS_SENDTIME, pi);
	}

	private void cancelUploadAllTopicsStatusTask(Context context) {
		List<Topic> topics = IMAccountPreferences.getInstance(context)
				.getTopics();
		MqttTopic mqttTopic = new MqttTopic("/up/spanTime");
		mqttTopic.setQoS(1);
		// A PendingIntent match ignores extras, so the topic list passed here instead of the
		// packet still finds the alarm, provided the intent has the same request code, action and
		// target.
		PendingIntent pi = PendingIntent
				.getService(context, IMConstants.PENDINGINTENTFLAG_ALL_TOPICS,
						IMManagerUtils.getSendMsgIntent(context, mqttTopic,
								topics), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(pi);
	}

	/************************************************************************************
	 * 获得wakeLock锁，保证key服务不被待机状态影响
	 *************************************************************************************/
	final void requestWakeLock() {
		// Acquires only when no lock is held, so repeated calls do nothing until releaseWakeLock.
		// The partial lock keeps the CPU running while the screen may be off.
		if (mWakeLockKeepRunningCPU == null) {
			PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
			mWakeLockKeepRunningCPU = powerManager.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE,
					MqttManagerService.getTAG());
			if (mWakeLockKeepRunningCPU != null) {
				mWakeLockKeepRunningCPU.acquire();
			}
		}
	}

	final void releaseWakeLock() {
		if (mWakeLockKeepRunningCPU != null) {
			mWakeLockKeepRunningCPU.release();
			mWakeLockKeepRunningCPU = null;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients reach the service only through start intents.
		return null;
	}



	/********************************** message receiver method ****************************************/



	@Override
	public void onStart(Intent intent, int startId) {

		IMLogUtils.d(getTAG(),
				"*****************     onStart(),MqttManagerService.this=" + this);
		startPublishMsg(mContext, intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		IMLogUtils.d(getTAG(),
				"*****************  onStartCommand(),MqttManagerService.this=" + this
						+",className="+ MqttManagerService.class.getName() );
		startPublishMsg(mContext, intent);
		// START_STICKY makes the system recreate the service after it is killed and call
		// onStartCommand with a null intent, which startPublishMsg only logs.
		return START_STICKY;
	}

	void startPublishMsg(Context context, Intent intent) {
		// Only the publish action is handled: the topic extra is parsed as a JSON MqttTopic, and
		// the byte array extra becomes the payload. Other actions are ignored.
		if (intent != null) {
			String action = intent.getAction();
			if (IMConstants.ACTION_MQTT_PUBLISH_MSG.equals(action)) {
				String topicStr = intent
						.getStringExtra(IMConstants.MQTT_PUBLISH_MSG_KEY_TOPIC);
				byte[] messageStr = intent
						.getByteArrayExtra(IMConstants.MQTT_PUBLISH_KEY_MSG);
				IMLogUtils.d(getTAG(),
						"onStart publishMessage: topicStr="
								+ topicStr
								+ "， mqttMessage="
								+ new String(messageStr) + "\n\n\n\n");
				MqttTopic mqttTopic = JSON
						.parseObject(topicStr, MqttTopic.class);
				MqttMessage mqttMessage = new MqttMessage(messageStr);
				publishMessage(mqttTopic, mqttMessage);
			}
		} else
			IMLogUtils.d(getTAG(),
					"*****************  onStartCommand(2),MqttManagerService.this=" + this);
	}

	static void setIMServiceListener(IMStopServiceListener listener) {
		// Static, so the listener is seen by whichever instance later handles the stop.
		imServiceListener = listener;
	}

}
