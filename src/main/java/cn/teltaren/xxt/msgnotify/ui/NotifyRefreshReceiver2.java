/*
 * On any broadcast it gets, it only sets a refresh flag on the Guangdong parent notice list and
 * makes no request itself.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 有新通知时（cn.teltaren.xxt.msgnotify.needRefreshMsgNotifyList）标记家长通知列表（广东）在
 * 回到前台时刷新。
 */
class NotifyRefreshReceiver2 extends BroadcastReceiver {

	private final ParentMsgNotifyListActivityGD activity;

	NotifyRefreshReceiver2(ParentMsgNotifyListActivityGD activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The activity decides later when to act on this flag.
		activity.needRefresh = true;
	}
}
