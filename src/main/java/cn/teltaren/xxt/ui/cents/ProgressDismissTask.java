/*
 * Runnable form of DialogUtil.closeProgressDialog, so closing the progress dialog can be posted to
 * run later.
 */
package cn.teltaren.xxt.ui.cents;

import cn.teltaren.ssp.util.DialogUtil;

/** 成长值中心：关掉"正在加载"的进度框 */
class ProgressDismissTask implements Runnable {
	private final GDCentsMemberActivity activity;

	ProgressDismissTask(GDCentsMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		DialogUtil.closeProgressDialog();
	}
}
