/*
 * Service with no binding support: onBind returns null, so clients can only start it.
 */
package cn.teltaren.xxt.ui.login;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 登录页被覆盖时由 {@link LoginActivity} 的 alarmRunnable 启动（提示由调用方自己弹出）；
 * 调用方只启动它，别的什么也没有说明。
 */
public class AlarmService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
