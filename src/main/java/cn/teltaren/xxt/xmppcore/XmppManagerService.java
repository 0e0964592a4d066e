/*
 * Android service that owns one XmppManager. Each start command connects on a new thread unless
 * already logged in, and destroying the service disconnects on another thread. Network work stays
 * off the main thread.
 */
package cn.teltaren.xxt.xmppcore;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 推送长连接服务：ServiceManager 以 action XmppConstants.SERVICE_NAME 启动、停止；启动时在后台连接并登录推送服务器。
 * watchXmppManagerService 指向运行中的服务，供 WatchService 查询连接状态。
 */
public class XmppManagerService extends Service {

	public static XmppManagerService watchXmppManagerService;

	private XmppManager xmppManager;

	@Override
	public void onCreate() {
		super.onCreate();
		xmppManager = new XmppManager(getApplicationContext());
		watchXmppManagerService = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Every start command spawns a thread. The authentication check lets repeated starts do
		// nothing while logged in.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!xmppManager.isAuthenticated()) {
					xmppManager.connect();
				}
			}
		}).start();
		// START_STICKY has the system recreate the service after it is killed; the intent is not
		// used, so a null redelivery does no harm.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// The static reference is cleared before the background disconnect, so watchers no longer
		// see this instance.
		watchXmppManagerService = null;
		new Thread(new Runnable() {

			@Override
			public void run() {
				xmppManager.disconnect();
			}
		}).start();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service cannot be bound; it is only started and stopped.
		return null;
	}

	public XmppManager getXmppManager() {
		return xmppManager;
	}
}
