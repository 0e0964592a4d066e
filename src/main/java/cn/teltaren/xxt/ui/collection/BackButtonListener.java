/*
 * Closes whichever activity it was built with, so any page can use it for its back button.
 */
package cn.teltaren.xxt.ui.collection;

import android.app.Activity;
import android.view.View;

/** 返回按钮：关闭页面。 */
class BackButtonListener implements View.OnClickListener {

	private final Activity activity;

	BackButtonListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
