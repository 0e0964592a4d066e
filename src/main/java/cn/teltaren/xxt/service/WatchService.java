/*
 * A bound service that hands binder clients an IWatch stub. The stub reports the XMPP connection
 * and login state held by the static XmppManagerService instance. It can also empty a watch log
 * file on external storage and store an on/off flag in private shared preferences.
 */
package cn.teltaren.xxt.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;

import app.common.storage.AppCacheDirUtil;

import cn.teltaren.xxt.IWatch;
import cn.teltaren.xxt.xmppcore.XmppManagerService;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

public class WatchService extends Service {

	@Override
	public IBinder onBind(Intent service) {
		// A new stub object is returned from each onBind call, and the stubs share no state except
		// through the outer service.
		return new IWatchImpl();
	}

	public  String getAppRootDir(){
		return Environment.getExternalStorageDirectory().getPath() + "/JiangxiApp";
	}
	
	public class IWatchImpl extends IWatch.Stub {
		Process logcat = null;
		BufferedReader reader = null;

		@Override
		public List<String> getServerURL() throws RemoteException {

			return new ArrayList<String>();
		}

		@Override
		public boolean isAuthenticated() throws RemoteException {
			// Returns false instead of calling through while the static service instance is null.
			if (XmppManagerService.watchXmppManagerService != null) {
				return XmppManagerService.watchXmppManagerService.getXmppManager().isAuthenticated();
			} else {
				return false;
			}
		}

		@Override
		public boolean isConnected() throws RemoteException {
			if (XmppManagerService.watchXmppManagerService != null) {
				return XmppManagerService.watchXmppManagerService.getXmppManager().isConnected();
			} else {
				return false;
			}
		}

		@Override
		public void renewWatch() throws RemoteException {

			// When external storage is unavailable, nothing is created and the call returns
			// without any effect.
			if (AppCacheDirUtil.isExternalStorageAvailable()) {
				String SDK_LOG_DIR = getAppRootDir() + "/cache/watch/";
				String SDK_LOG_FILE = getAppRootDir()
						+ "/cache/watch/watch.txt";
				File dir = new File(SDK_LOG_DIR);
				if (!dir.exists()) {
					// The directory is created first because FileWriter cannot create missing
					// parent directories.
					dir.mkdirs();
				}
				File logFile = new File(SDK_LOG_FILE);
				try {
					// A FileWriter opened without append mode truncates watch.txt to zero length,
					// so writing an empty string leaves an empty file.
					BufferedWriter writer = new BufferedWriter(
							new FileWriter(logFile));
					writer.write("");
					writer.close();

				} catch (Exception e1) {

				}
			}
		}

		@Override
		public void toggleWatch(boolean isOpen) throws RemoteException {
			SharedPreferences share = WatchService.this.getSharedPreferences(
					"watcher", Context.MODE_PRIVATE);
			// commit writes synchronously on the calling binder thread, and the flag is kept under
			// "toggle" in the "watcher" preferences.
			share.edit().putBoolean("toggle", isOpen).commit();
		}

		@Override
		public String test() throws RemoteException {
			return "test";
		}

	}

}
