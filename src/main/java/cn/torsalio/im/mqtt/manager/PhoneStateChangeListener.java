/*
 * Reacts to mobile data coming back: when the telephony callback reports DATA_CONNECTED and the
 * service says MQTT is not connected, it asks the service to submit a connect task.
 */
package cn.torsalio.im.mqtt.manager;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * 数据连接恢复时重新连接 MQTT
 */
class PhoneStateChangeListener extends PhoneStateListener {

	private final MqttManagerService service;

	PhoneStateChangeListener(MqttManagerService service) {
		this.service = service;
	}

	@Override
	public void onDataConnectionStateChanged(int state) {
		if (state == TelephonyManager.DATA_CONNECTED && !service.isMqttConnected()) {
			service.submitConnectMqttTask();
		}
	}
}
