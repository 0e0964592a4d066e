/*
 * Listens to the push connection's status and, only on the conflict status, starts the activity
 * named by the navigator prefix plus dialogActivity. FLAG_ACTIVITY_NEW_TASK is needed because the
 * start is made from the application context, not from an activity.
 */
package cn.teltaren.xxt.service;

import android.content.Context;
import android.content.Intent;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import cn.torsalio.im.mqtt.manager.ConnectionStatus;
import cn.torsalio.im.mqtt.manager.IMConnectStatusListener;

/**
 * 消息推送的连接状态：账号在别处登录、本机被踢下线（CONNECTION_CONFLICT）时打开下线提醒（DialogActivity）。
 */
public class LoginConflictListener implements IMConnectStatusListener {

	private final Context context;

	public LoginConflictListener(Context context) {
		this.context = context.getApplicationContext();
	}

	@Override
	public void onConnectStatusCallBack(int statusCode, String statusMsg) {
		// The code is compared with the enum's ordinal, so reordering ConnectionStatus would
		// change which code matches.
		if (statusCode == ConnectionStatus.CONNECTION_CONFLICT.ordinal()) {
			Intent intent = new Intent(ActivityNavigator.packagePrefix + ActivityNames.dialogActivity);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}
}
