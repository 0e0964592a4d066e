/*
 * Acts only when Back is released, so the key-down passes through and the dialog and activity
 * close once per press.
 */
package cn.teltaren.xxt.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Back on the click-to-dial confirm dialog closes it and the page. */
class DialogKeyListener implements DialogInterface.OnKeyListener {

	private final ConfirmCTDCallActivity activity;

	DialogKeyListener(ConfirmCTDCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Returning true consumes the release; any other key returns false and gets the dialog's
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			dialog.dismiss();
			activity.finish();
			return true;
		}
		return false;
	}
}
