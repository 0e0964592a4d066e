/*
 * On any broadcast it gets, reloads the teaching-notice list as if the user had pulled it down.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 发出新通知后（cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList）重新拉取教学通知列表。
 */
class NotifyRefreshReceiver extends BroadcastReceiver {

	private final JXTeacherMsgNotifyListActivity activity;

	NotifyRefreshReceiver(JXTeacherMsgNotifyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The mode is set first, with the same value 1 that a pull-down uses.
		activity.loadType = 1;
		activity.loadFromServer();
	}
}
