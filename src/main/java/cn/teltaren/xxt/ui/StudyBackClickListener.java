/*
 * Each tap steps back one page in the study WebView's history, and the activity closes only when
 * no earlier page is left.
 */
package cn.teltaren.xxt.ui;

import android.view.View;

/**
 * 学习页返回：网页能后退时后退，否则关闭页面。
 */
class StudyBackClickListener implements View.OnClickListener {
	private final JxStudyActivity activity;

	StudyBackClickListener(JxStudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.webView.canGoBack()) {
			activity.webView.goBack();
		} else {
			activity.finish();
		}
	}
}
