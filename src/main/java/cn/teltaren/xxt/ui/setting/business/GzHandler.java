/*
 * Handler for BusinessListActivityGz. On message 1 it stores arg1 in selectedId before calling
 * loadData(2), which relies on that field; other messages are ignored.
 */
package cn.teltaren.xxt.ui.setting.business;

import android.os.Handler;
import android.os.Message;

/**
 * 广州版业务列表：行发来 1（arg1 为业务记录 id）时查询该条业务（10094）。
 */
class GzHandler extends Handler {
	private final BusinessListActivityGz activity;

	GzHandler(BusinessListActivityGz activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.selectedId = msg.arg1;
			activity.loadData(2);
		}
	}
}
