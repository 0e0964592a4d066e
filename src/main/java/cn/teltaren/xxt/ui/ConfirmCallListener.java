/*
 * The contact is ticked before GdCtdPhoneActivity starts, and the dialog is dismissed before the
 * page finishes.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.view.View;

import cn.teltaren.xxt.util.ContactsGroupUtil;

/** Call on the click-to-dial confirm dialog: ticks the contact ("object") for the call screen, opens it and closes the page. */
class ConfirmCallListener implements View.OnClickListener {

	private final ConfirmCTDCallActivity activity;

	ConfirmCallListener(ConfirmCTDCallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.dialog.dismiss();
		// the call screen takes the contacts ticked in ContactsCache: the confirmed contact
		ContactsGroupUtil.getContactsGroups(activity.contact, null);
		// putExtras copies every extra of this page's intent, so the call screen receives whatever
		// the confirm page was opened with.
		activity.startActivity(new Intent(activity, GdCtdPhoneActivity.class).putExtras(activity.getIntent()));
		activity.finish();
	}
}
