/*
 * Dismisses the dialog it was built with and does nothing else; which view fired the click does
 * not matter.
 */
package cn.teltaren.xxt.classmsg.ui;

import android.app.Dialog;
import android.view.View;

/** Closes the "manage members" notice of the class member list. */
class ExitDialogListener implements View.OnClickListener {

	private final Dialog dialog;

	ExitDialogListener(ClassMembersListActivity activity, Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
