/*
 * Restarts the MQTT services when a broadcast arrives, but only if the stored preference says the
 * MQTT service should be running. Each recognised action is checked against that flag. Boot,
 * user-unlock and the core-service action start the manager service, while the push-service action
 * starts the push service instead. Any other action, or a disabled flag, does nothing.
 */
package cn.torsalio.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torsalio.im.mqtt.manager.IMConstants;
import cn.torsalio.im.mqtt.manager.IMManagerUtils;
import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.utils.IMLogUtils;

/**
 * 用于判断手机启动，保持和MQTT服务的持久连接
 *
 */

public class KeepServiceRunReceiver extends BroadcastReceiver {
	private static final String TAG = KeepServiceRunReceiver.class.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_BOOT_COMPLETED) && IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			// Copy the stored debug flag into the logger before the first log call, so that the
			// log line below and later logging follow the saved setting after a reboot.
			IMLogUtils.ISDEBUG = IMAppPreferences.getInstance(context).getDebug();
			IMManagerUtils.startMqttManagerService(context);
			IMLogUtils.i(TAG, "************* mobile phone  boot completed");
		} else if (action.equals(Intent.ACTION_USER_PRESENT) && IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMManagerUtils.startMqttManagerService(context);
			IMLogUtils.i(TAG, "************* mobile phone ACTION_USER_PRESENT");
		} else if (action.equals(IMConstants.MQTT_CORESERVICE_ACTION) && IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMManagerUtils.startMqttManagerService(context);
			IMLogUtils.i(TAG, "************* mobile phone coreService ");
		} else if (action.equals(IMConstants.MQTT_PUSHSERVICE_ACTION) && IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			// Unlike the other branches, this one starts the push service rather than the manager
			// service.
			IMManagerUtils.startMqttPushService(context);
			IMLogUtils.i(TAG, "************* mobile phone pushService");
		}
	}
}
