/*
 * On every broadcast it receives, reads the stored flag that says the MQTT service should run, and
 * only when that flag is true asks IMManagerUtils to start the service.
 */
package cn.torsalio.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.torsalio.im.mqtt.manager.IMManagerUtils;
import cn.torsalio.im.preferences.IMAppPreferences;

/**
 * 每分钟（及亮屏时）检查一次：推送服务应运行时把它拉起
 */
public class TimeTickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (IMAppPreferences.getInstance(context).getMqttServiceStart()) {
			IMManagerUtils.startMqttManagerService(context);
		}
	}
}
