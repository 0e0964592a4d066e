/*
 * Sets newBtn and newBtn_line on QTSchoolNoticeListActivity to GONE; it is a Runnable so it can be
 * posted to the UI thread, which view changes require.
 */
package cn.teltaren.xxt.ui.schoolnotice;

import android.view.View;

/**
 * 网页进入第二层（公告内容）时在主线程隐藏"新建"按钮
 */
class BoardRunnable implements Runnable {

	private final QTSchoolNoticeListActivity activity;

	BoardRunnable(QTSchoolNoticeListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.newBtn.setVisibility(View.GONE);
		activity.newBtn_line.setVisibility(View.GONE);
	}
}
