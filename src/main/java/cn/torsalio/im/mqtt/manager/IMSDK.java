package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.text.TextUtils;

import cn.torsalio.im.preferences.IMAppPreferences;

/**
 * IM 对外入口
 */
public class IMSDK {

	/**
	 * 连接参数（服务器、账号、clientId）是否齐全
	 */
	public static boolean checkMqttConnectParamters(Context context) {
		IMAppPreferences preferences = IMAppPreferences.getInstance(context);
		IMConfiguration configuration = preferences.getIMConfiguration();
		return configuration != null && !TextUtils.isEmpty(configuration.getImHost())
				&& configuration.getImPort() > 0
				&& !TextUtils.isEmpty(preferences.getAccountToken())
				&& !TextUtils.isEmpty(preferences.getClientId());
	}
}
