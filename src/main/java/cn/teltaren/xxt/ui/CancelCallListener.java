/*
 * Reads the activity's dialog field directly and dismisses it before finishing the page.
 */
package cn.teltaren.xxt.ui;

import android.view.View;

/** Cancel on the click-to-dial confirm dialog: closes it and the page. */
class CancelCallListener implements View.OnClickListener {

	private final ConfirmCTDCallActivity activity;

	CancelCallListener(ConfirmCTDCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.finish();
	}
}
