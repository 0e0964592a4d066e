/*
 * Turns the favourite request's outcome into a toast on the detail activity; any other message
 * code is ignored.
 */
package cn.teltaren.xxt.ui;

import android.os.Handler;
import android.os.Message;

import app.ui.dialog.ToastUtil;

/**
 * 公众号消息详情页：收藏的结果，1 成功，-1 失败。
 */
class ResultHandler extends Handler {
	private final PublicAccountMessDetailsActivity activity;

	ResultHandler(PublicAccountMessDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			ToastUtil.showToast(activity, "收藏成功");
		} else if (msg.what == -1) {
			ToastUtil.showToast(activity, "收藏失败");
		}
	}
}
