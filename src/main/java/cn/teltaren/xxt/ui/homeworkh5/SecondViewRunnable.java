/*
 * Sets both newBtn and newBtn_line on QTHomeWorkActivity to GONE; it is a Runnable so it can be
 * posted to the UI thread, which view changes require.
 */
package cn.teltaren.xxt.ui.homeworkh5;

import android.view.View;

/**
 * 网页进入第二层（作业内容）时在主线程隐藏"新建"按钮；返回第一层时由 onClick 再显示
 */
class SecondViewRunnable implements Runnable {

	private final QTHomeWorkActivity activity;

	SecondViewRunnable(QTHomeWorkActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.newBtn.setVisibility(View.GONE);
		activity.newBtn_line.setVisibility(View.GONE);
	}
}
