/*
 * Finishes whichever Activity it was built with, so any screen in this package can reuse it.
 */
package cn.teltaren.xxt.ui.setting.business;

import android.app.Activity;
import android.view.View;

/**
 * 返回按钮：关闭页面。
 */
class BackClickListener implements View.OnClickListener {
	private final Activity activity;

	BackClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
