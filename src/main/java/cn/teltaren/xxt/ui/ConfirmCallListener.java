package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.view.View;

/** Call on the click-to-dial confirm dialog: opens the call screen for the contact ("object") and closes the page. */
class ConfirmCallListener implements View.OnClickListener {

	private final ConfirmCTDCallActivity activity;

	ConfirmCallListener(ConfirmCTDCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		activity.startActivity(new Intent(activity, GdCtdPhoneActivity.class).putExtras(activity.getIntent()));
		activity.finish();
	}
}
