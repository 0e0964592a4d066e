/*
 * Handler for BusinessListActivityFJ that reloads the list on message 1 and ignores every other
 * what value.
 */
package cn.teltaren.xxt.ui.setting.business;

import android.os.Handler;
import android.os.Message;

/**
 * 福建版业务列表：1（回到前台时发来）重新加载列表。
 */
class FjHandler extends Handler {
	private final BusinessListActivityFJ activity;

	FjHandler(BusinessListActivityFJ activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.loadBusinessList();
		}
	}
}
