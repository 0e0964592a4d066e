/*
 * Sticky background service whose only work happens on creation, where it registers the repeating
 * core-service check alarm. START_STICKY asks the system to recreate it after it is killed, which
 * runs onCreate again and re-registers that alarm.
 */
package cn.torsalio.im.mqtt.manager;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.torsalio.im.utils.IMLogUtils;

/**
 * for push service
 *
 */
public class MqttPushService extends Service{
	private final String TAG = MqttPushService.class.getSimpleName();

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported, so it returns null.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		IMLogUtils.d(TAG, "oncreate MqttPushService");
		IMManagerUtils.startCheckMqttManagerService(MqttPushService.this);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		IMLogUtils.d(TAG, "onStart MqttManagerService2");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		IMLogUtils.d(TAG, "onStartCommand MqttPushService");
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
