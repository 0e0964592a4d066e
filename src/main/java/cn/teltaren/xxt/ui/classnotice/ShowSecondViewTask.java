/*
 * Hides newBtn and its separating line newBtn_line together, so neither is left on screen alone.
 */
package cn.teltaren.xxt.ui.classnotice;

import android.view.View;

/**
 * 网页进入第二层（公告内容）时在主线程隐藏"新建"按钮；返回第一层时由 onClick 再显示
 */
class ShowSecondViewTask implements Runnable {

	private final QTClassNoticeListActivity activity;

	ShowSecondViewTask(QTClassNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.newBtn.setVisibility(View.GONE);
		activity.newBtn_line.setVisibility(View.GONE);
	}
}
