/*
 * Public entry point of the IM layer. It writes connection settings into IMAppPreferences and
 * starts MqttManagerService through IMManagerUtils, checks that the stored settings are complete,
 * and stops the service after marking it stopped and clearing its listener.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.torsalio.im.preferences.IMAppPreferences;
import cn.torsalio.im.utils.IMClientIds;
import cn.torsalio.im.utils.IMLogUtils;
import cn.torsalio.im.utils.IMPlatformType;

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
		// False if the configuration is missing, the host is empty, the port is not positive, or
		// the token or clientId is empty.
		return configuration != null && !TextUtils.isEmpty(configuration.getImHost())
				&& configuration.getImPort() > 0
				&& !TextUtils.isEmpty(preferences.getAccountToken())
				&& !TextUtils.isEmpty(preferences.getClientId());
	}

	/**
	 * 写入连接参数（服务器、接口地址、账号及其所在的域、token、密码）与本机的 clientId，置服务为启动状态并启动消息服务
	 */
	public static void startService(Context context, IMConfiguration configuration, String apiHost,
			String accountArea, String account, String token, String password) {
		IMAppPreferences preferences = IMAppPreferences.getInstance(context);
		try {
			// The client id is built first from the area, the account and the Android platform
			// type. If that throws, the error is logged and nothing is written, so earlier
			// settings stay.
			preferences.setClientId(IMClientIds.generateClientId(accountArea, account, IMPlatformType.Android));
		} catch (Exception e) {
			IMLogUtils.e("IMSDK", "startService: " + e.getMessage());
			return;
		}
		preferences.setIMConfiguration(configuration);
		preferences.setIMApiHost(apiHost);
		preferences.setAccountArea(accountArea);
		preferences.setAccountId(account);
		preferences.setAccountToken(token);
		preferences.setAccountPassword(password);
		// The start flag is written only after all settings are stored, and just before the
		// service starts.
		preferences.setMqttServiceStart(true);
		IMManagerUtils.startMqttManagerService(context);
	}

	/**
	 * 置服务为停止状态并停止消息服务（同被踢下线时）
	 */
	public static void stopService(Context context) {
		IMAppPreferences preferences = IMAppPreferences.getInstance(context);
		// Both flags are written and the listener cleared before stopService is called.
		preferences.setMqttServiceStart(false);
		preferences.setMqttServiceIsStopping(true);
		MqttManagerService.setIMServiceListener(null);
		context.stopService(new Intent(context, MqttManagerService.class));
	}
}
