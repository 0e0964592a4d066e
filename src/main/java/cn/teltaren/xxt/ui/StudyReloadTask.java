/*
 * Loads activity.redirectUrl into the study WebView. When the activity has no WebView at that
 * moment, running it does nothing.
 */
package cn.teltaren.xxt.ui;

/**
 * 学习页：载入服务器给出的学习页地址（10082 的 url）。
 */
class StudyReloadTask implements Runnable {
	private final JxStudyActivity activity;

	StudyReloadTask(JxStudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (activity.webView != null) {
			activity.webView.loadUrl(activity.redirectUrl);
		}
	}
}
