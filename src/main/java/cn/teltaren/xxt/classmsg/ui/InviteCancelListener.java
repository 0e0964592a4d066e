/*
 * Dismisses the dialog it was built with, so no request is sent and the list screen is left as it
 * was.
 */
package cn.teltaren.xxt.classmsg.ui;

import android.app.Dialog;
import android.view.View;

/** Closes the invite dialog of the class member list without inviting. */
class InviteCancelListener implements View.OnClickListener {

	private final Dialog dialog;

	InviteCancelListener(ClassMembersListActivity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
