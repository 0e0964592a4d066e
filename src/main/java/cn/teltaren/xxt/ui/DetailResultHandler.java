/*
 * Runs on the handler's looper and acts on ZheJiangFoundDetailActivity by reading its fields
 * directly.
 */
package cn.teltaren.xxt.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 应用详情页（浙江等）：消息 1 显示详情；消息 5 在没有可开通的业务时停用订购按钮。
 */
class DetailResultHandler extends Handler {
	private final ZheJiangFoundDetailActivity activity;

	DetailResultHandler(ZheJiangFoundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			activity.bindDetails();
		} else if (msg.what == 5 && activity.businessItems.isEmpty()) {
			activity.orderButton.setEnabled(false);
		}
	}
}
