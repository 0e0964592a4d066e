/*
 * Confirming the join-class dialog closes it and opens the join-class page.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.view.View;

/** 成长值中心：没有学籍的家长去加入班级 */
class JoinClassSubmitListener implements View.OnClickListener {
	private final GDCentsMemberActivity activity;
	private final AlertDialog dialog;

	JoinClassSubmitListener(GDCentsMemberActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// The target is named by an action string made of the app's package name plus
		// ".JoinClassActivity".
		activity.startIntentAction(activity.getPackageName() + ".JoinClassActivity");
	}
}
