/*
 * Only dismisses the dialog it was built with. The growth-value centre page itself is not changed.
 */
package cn.teltaren.xxt.ui.cents;

import android.app.AlertDialog;
import android.view.View;

/** 成长值中心：关闭对话框 */
class StoreDialogClickListener implements View.OnClickListener {
	private final GDCentsMemberActivity activity;
	private final AlertDialog dialog;

	StoreDialogClickListener(GDCentsMemberActivity activity, AlertDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
