/*
 * Helpers that the MQTT service layer uses to talk to the app and to the Android system. Received
 * messages and connection status go out as broadcasts, and outgoing packets are wrapped into
 * publish intents for MqttManagerService. AlarmManager alarms drive the repeating five-minute
 * service checks and the one-shot ping, and running services can be looked up by package and
 * class. Each start method has a matching stop or cancel method, and the two rebuild the same
 * PendingIntent (same request code, same action or component), so the cancel finds the alarm that
 * the start registered.
 */
package cn.torsalio.im.mqtt.manager;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;

import cn.torsalio.im.db.model.IMMessageEntity;
import cn.torsalio.im.mqtt.impl.MqttTopic;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.protocols.model.ProcPacket;
import cn.torsalio.im.protocols.model.Topic;
import cn.torsalio.im.utils.IMLogUtils;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class IMManagerUtils {
	private static String getTAG() {
		return IMManagerUtils.class.getSimpleName();
	}

	/**
	 * Keeps the list order and builds each MqttTopic from the topic name alone, dropping period
	 * and seq. An empty input gives an empty list.
	 */
	static List<MqttTopic> changeToMqttTopic(List<Topic> topics) {
		List<MqttTopic> reTopics = new ArrayList<MqttTopic>();
		for(Topic topic:topics) {
			reTopics.add(new MqttTopic(topic.getTopic()));
		}
		return reTopics;
	}
	/**
	 * 推送消息给客户端
	 * @param listMessageEntities
	 */
	static void broadcastToPushMessage(Context context,
									   List<IMMessageEntity> listMessageEntities) {
		// A null or empty list returns before anything is sent, which also keeps the get(0) calls
		// below from failing.
		if(listMessageEntities==null  || listMessageEntities.size()<=0)
			return;
		// The whole list is serialized once into a JSON array, and both broadcasts below carry
		// that same string.
		String bizMessageArray = JSON.toJSONString(listMessageEntities); 
		
		IMLogUtils.d(getTAG(), "broadcast message to client :listMessageEntities size = "+listMessageEntities.size());
		// The whole batch is labelled with the first entity's bizSys and bizType, so a mixed list
		// is announced under the first entity's values only.
		String bizSys = listMessageEntities.get(0).getBizSys();
		String bizType = listMessageEntities.get(0).getBizType();
		
		Intent intent = new Intent();
		
		// The action is the received-message prefix, then "_", bizSys, "_", bizType. For example,
		// bizSys "a" and bizType "b" give prefix + "_a_b", so a receiver registers per business
		// pair.
		intent.setAction(IMConstants.getMqttMsgReceivedIntent(context)+"_"+bizSys+"_"+bizType);
		// Setting the package limits delivery to receivers inside this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra(IMConstants.BIZSYSTEM,bizSys);
		intent.putExtra(IMConstants.BIZTYPE,bizType);
		intent.putExtra(IMConstants.BIZMESSAGEARRAY,bizMessageArray);
		context.sendBroadcast(intent);
		// A second broadcast with the same extras goes out under a fixed catch-all action, so a
		// receiver can take every batch without knowing the pair.
		Intent intentAll = new Intent();
		/** app需要监听bizsystem+bizType.  此处广播都进行  app端根据需要选择性接受 */
		intentAll.setAction(IMConstants.getMqttMsgReceivedIntent(context)+"_"+IMConstants.BIZAllMESSAGE_ACTION);
		intentAll.setPackage(context.getPackageName());
		intentAll.putExtra(IMConstants.BIZSYSTEM,bizSys);
		intentAll.putExtra(IMConstants.BIZTYPE,bizType);
		intentAll.putExtra(IMConstants.BIZMESSAGEARRAY,bizMessageArray); 
		context.sendBroadcast(intentAll);
	}
	
	/**
	 * 广播mqtt连接状态
	 */
	static void broadcastMqttConnectionStatus(Context context,
			 ConnectionStatus connectionStatus,String statusMsg) {
		Intent intent = new Intent();
		intent.setAction(IMConstants.getActionMqttConnectionStatus(context));
		// The status goes out as the enum ordinal. Receivers must map the integer back in the same
		// ConnectionStatus order, so reordering the enum constants changes the codes.
		intent.putExtra(IMConstants.MQTT_STATUS_CODE, connectionStatus.ordinal()); 
		intent.putExtra(IMConstants.MQTT_STATUS_MSG, statusMsg); 
		context.sendBroadcast(intent);
	}
	
	/**
	 * 通过mqtt发送消息
	 * @param context
	 * @param message
	 */
	static void sendMessageByMqtt(Context context, IMMessageEntity message) {
		// A null message is ignored without any signal to the caller.
		if(message != null) {
			ProcPacket procPacket = message.changeToProcPacket();
			MqttTopic mTopic = new MqttTopic(procPacket.getTopic());
			// startService creates MqttManagerService if it is not running and hands it this
			// publish intent in either case.
			context.startService(getSendMsgIntent(context, mTopic, procPacket));
		}
	}

	/**
	 * 获取发送消息intent
	 */
	static Intent getSendMsgIntent(Context context,
								   MqttTopic topic, Object procPacket) {
		// The intent is explicit to MqttManagerService. The topic travels as a JSON string, and
		// the packet as JSON bytes in the platform default charset.
		Intent intent = new Intent(context, MqttManagerService.class);
		intent.setAction(IMConstants.ACTION_MQTT_PUBLISH_MSG);
		intent.putExtra(IMConstants.MQTT_PUBLISH_MSG_KEY_TOPIC, JSON.toJSONString(topic));
		intent.putExtra(IMConstants.MQTT_PUBLISH_KEY_MSG, JSON.toJSONString(procPacket).getBytes());
		return intent;
	}
	/**
	 * 检查mqttService是否启动
	 */
	static void startCheckMqttService(Context context){
		// Any exception is printed and swallowed, so the caller cannot tell whether the alarm was
		// registered.
		try{
        	Intent m = new Intent();
        	// The explicit component plus getService below mean that each alarm firing calls
        	// startService on MqttManagerService, restarting it if it has been stopped.
        	m.setComponent(new ComponentName(context.getPackageName(), MqttManagerService.class.getName()));
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            	//3.1以上版本
            	m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        	}
			// This request code and the component identify the PendingIntent, and
			// stopCheckMqttService rebuilds the same pair so that its cancel matches.
			int requestCode = IMConstants.PENDINGINTENTFLAG_MQTTSERVICE;
        	//检查mqttService
        	PendingIntent servicePendingIntent = PendingIntent.getService(
					context, requestCode,
        		m, PendingIntent.FLAG_UPDATE_CURRENT);
			/** 检查时间间隔单位 : 毫秒 */
			long checkInterval = 1000l * 60 *5;//5分钟检查一次
        	// The first firing is 30 000 ms from now, then every 300 000 ms, on the
        	// elapsed-realtime clock. That clock wakes the device and ignores wall-clock changes.
        	long triggerAtTime = SystemClock.elapsedRealtime() + 1000l * 30;//30秒后开始检查
        	
        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);       
            // Cancelling first clears any schedule already registered, so calling this again
            // restarts the 30-second delay.
            am.cancel(servicePendingIntent);  
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,triggerAtTime, checkInterval,servicePendingIntent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	/**
	 * 停止检查mqttService
	 */
	static void stopCheckMqttService(Context context){
		// The alarm is cancelled only while the started flag is false, so calling this while the
		// service is marked started does nothing. kickOff clears the flag before stopping the
		// service.
		boolean isMqttServiceStart = IMAppPreferences.getInstance(context).getMqttServiceStart();
		if(!isMqttServiceStart) {
			try{
				Intent m = new Intent();
				m.setComponent(new ComponentName(context.getPackageName(), MqttManagerService.class.getName()));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
					//3.1以上版本
					m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
				}
				int requestCode = IMConstants.PENDINGINTENTFLAG_MQTTSERVICE;
				//检查mqttService
				PendingIntent servicePendingIntent = PendingIntent.getService(
						context, requestCode,
						m, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				am.cancel(servicePendingIntent);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 设置心跳间隔。，心跳包 发送保持连接请求   mqtt_keep_connection_multiple*60秒
	 */
	static void scheduleNextPing(Context context){
		// The ping is a broadcast with the ping action. cancelScheduleNextPing uses the same
		// request code and action so that it matches.
		int requestCode = IMConstants.PENDINGINTENTFLAG_PINGSENDER;
		PendingIntent confirmation = PendingIntent.getBroadcast(context, requestCode, 
				new Intent(IMConstants.getMqttPingAction(context)), PendingIntent.FLAG_UPDATE_CURRENT);

		Calendar wakeUpTime = Calendar.getInstance();
		IMLogUtils.d(getTAG(), "scheduleNextPing  pingSender MqttManagerService.mqtt_keep_connection_multiple = "+MqttManagerService.mqtt_keep_connection_multiple.get());
		// The delay is the multiple times 60 seconds. For example, a multiple of 3 gives a ping
		// 180 s from now.
		wakeUpTime.add(Calendar.SECOND, MqttManagerService.mqtt_keep_connection_multiple.get()*60);
		
		AlarmManager aMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		aMgr.cancel(confirmation);
		// The alarm is one-shot on the wall clock, so another ping happens only if this method is
		// called again, and a system time change shifts it.
		aMgr.set(AlarmManager.RTC_WAKEUP, wakeUpTime.getTimeInMillis(),
				confirmation);
	}
	static void cancelScheduleNextPing(Context context) {
		int requestCode = IMConstants.PENDINGINTENTFLAG_PINGSENDER;
		PendingIntent confirmation = PendingIntent.getBroadcast(context, requestCode,
				new Intent(IMConstants.getMqttPingAction(context)), PendingIntent.FLAG_UPDATE_CURRENT);
		
		AlarmManager aMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Cancels the pending ping alarm, if any, because the PendingIntent is built exactly as in
		// scheduleNextPing.
		aMgr.cancel(confirmation);
	}
	/**
	 * 检查推送服务
	 */
	static void startCheckPushService(Context context){
		try{
        	
			final String action = IMConstants.MQTT_PUSHSERVICE_ACTION;
        	// The intent carries only an action with no component, so the alarm sends an implicit
        	// broadcast, and which component reacts depends on the receivers registered for that
        	// action.
        	Intent m = new Intent();
        	m.setAction(action);
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        		//3.1以上版本
        		m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        	}
        	int requestCode = IMConstants.PENDINGINTENTFLAG_PUSHSERVICE;
    
        	PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context
					, requestCode
        			, m, PendingIntent.FLAG_UPDATE_CURRENT);
        	
        	long checkInterval = 1000l * 60 *5;//5分钟检查一次
        	
        	// The first check fires after 1 000 ms, then every 300 000 ms.
        	long triggerAtTime = SystemClock.elapsedRealtime() + 1000l;//1秒后开始检查

        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        	
        	am.cancel(servicePendingIntent);//不管启动成功与否，需要取消等待
        	
        	am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        			triggerAtTime,
        			checkInterval, 
        			servicePendingIntent);
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	/**
	 * 停止检查推送服务
	 */
	static void  stopCheckPushService(Context context){
		// Rebuilds the push-check PendingIntent with the same action and request code so that the
		// cancel removes the alarm set by startCheckPushService.
		try{
        	
			final String action = IMConstants.MQTT_PUSHSERVICE_ACTION;
        	Intent m = new Intent();
        	m.setAction(action);
        	
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        		//3.1以上版本
        		m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        	}
        	int requestCode = IMConstants.PENDINGINTENTFLAG_PUSHSERVICE;
        	
        	PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context
        			, requestCode
        			, m, PendingIntent.FLAG_UPDATE_CURRENT);
        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        	am.cancel(servicePendingIntent);
        	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}

	
	
	/**
	 * 检查mqtt  mananger服务
	 */
	static void startCheckMqttManagerService(Context context){
		// Uses the same pattern with the core-service action and its own request code, so this
		// alarm stays independent of the push-check alarm. MqttPushService calls this from
		// onCreate.
		try{
			final String action = IMConstants.MQTT_CORESERVICE_ACTION;
        	Intent m = new Intent();
        	m.setAction(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				//3.1以上版本
				m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}

			int requestCode = IMConstants.PENDINGINTENTFLAG_CORESERVICE;
			PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context
					, requestCode
					, m, PendingIntent.FLAG_UPDATE_CURRENT);
			
			long checkInterval = 1000l * 60 * 5;//5分钟检查一次
			
			long triggerAtTime = SystemClock.elapsedRealtime() + 1000l;//1秒后开始检查
			
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(servicePendingIntent);
			am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
					triggerAtTime,
					checkInterval, 
					servicePendingIntent);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * 停止检查mqtt  mananger服务
	 */
	static void  stopCheckMqttManagerService(Context context){
		// Cancels only the core-service alarm, because the action and request code match
		// startCheckMqttManagerService.
		try{
        	
			final String action = IMConstants.MQTT_CORESERVICE_ACTION;
        	Intent m = new Intent();
        	m.setAction(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
				//3.1以上版本
				m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
			}
			int requestCode = IMConstants.PENDINGINTENTFLAG_CORESERVICE;
			PendingIntent servicePendingIntent = PendingIntent.getBroadcast(context
					, requestCode
					, m, PendingIntent.FLAG_UPDATE_CURRENT);
        	AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        	am.cancel(servicePendingIntent);
        	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
	}
	
	/**
	 * 判断service  是否在后台启动    PackageName 为类所在的包    serviceName为类名
	 * 
	 * @param context
	 * @return true --运行  false -- 未运行
	 */

	static synchronized boolean isServiceStart(Context context, String packageName, String serviceName) {
		// Scans the running-service list and needs both the class name and the package to match.
		// It returns true on the first match and false after a full pass with no match.
		List<RunningServiceInfo> lists = getAllBackgroundStartServices(context);
		boolean isStart = false;
		for (int i = 0; i < lists.size(); i++) {
			String className = serviceName;
			if (className.equals(lists.get(i).service.getClassName()) 
					&& packageName.equals(lists.get(i).service.getPackageName())) {
				isStart = true;
				IMLogUtils.d(getTAG(), "service.getPackageName()=" +
						lists.get(i).service.getPackageName() + 
						"\n serviceName  className: "+className + " isStart: "+isStart);
				return isStart;
			}
		}
		IMLogUtils.d(getTAG(), "service.getPackageName()="+packageName+ "\n serviceName  className: "
				+serviceName + " isStart: "+isStart);
		return isStart;

	}
	/**
	 * get all  background service list
	 */
	static List<RunningServiceInfo> getAllBackgroundStartServices(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// At most 200 running services are returned, so a service beyond that count is not seen by
		// isServiceStart.
		return activityManager.getRunningServices(200);
	}
	
	static String getServiceClassName(List<RunningServiceInfo> serviceList) {
		// Joins the class names with " \n" after each one. An empty list gives an empty string.
		String allServiceName = "";
		for (int i = 0; i < serviceList.size(); i++) {
			allServiceName += serviceList.get(i).service.getClassName() + " \n";
		}
		return allServiceName;
	}
	
	public void WifiNeverDormancy(Context context) {
		ContentResolver cv=context.getContentResolver();
		// Reads the current Wi-Fi sleep policy, using the default policy when none is set, and
		// records it in preferences before changing anything.
		int v=android.provider.Settings.System.getInt(cv, android.provider.Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_DEFAULT);
		IMAppPreferences.getInstance(context).setWifiSleepPolicyDefault(v);
		// The setting is written only when it is not already NEVER.
		if (Settings.System.WIFI_SLEEP_POLICY_NEVER != v) {
			Settings.System.putInt(cv, Settings.System.WIFI_SLEEP_POLICY, Settings.System.WIFI_SLEEP_POLICY_NEVER);
		}
		System.out.println("wifi value:"+v);
	}
	
	public static void startMqttManagerService(Context context) {
		Intent m = new Intent();
    	// Explicit start of MqttManagerService, with stopped packages included on API 12 and
    	// later.
    	m.setComponent(new ComponentName(context.getPackageName(), MqttManagerService.class.getName()));
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        	//3.1以上版本
        	m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	}
		context.startService(m);
	}
	
	
	public static void startMqttPushService(Context context) {
		 Intent m = new Intent();
    	// Explicit start of MqttPushService, whose onCreate registers the core-service check
    	// alarm.
    	m.setComponent(new ComponentName(context.getPackageName(), MqttPushService.class.getName()));
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        	//3.1以上版本
        	m.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    	}
		context.startService(m);
	}
	
}
