/*
 * Stores the parsed bean on the activity before showing it, so later code reading detailBean sees
 * the same object; a null payload or any other code is ignored.
 */
package cn.teltaren.xxt.ui;

import android.os.Handler;
import android.os.Message;

import cn.teltaren.xxt.bean.FoundCpDetailsBean;

/**
 * 应用详情页：消息 1 带回 10083 解析出的详情，记下并显示。
 */
class FoundDetailHandler extends Handler {
	private final FoundDetailActivity activity;

	FoundDetailHandler(FoundDetailActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1 && msg.obj != null) {
			activity.detailBean = (FoundCpDetailsBean) msg.obj;
			activity.showDetail(activity.detailBean);
		}
	}
}
