/*
 * Opens the login screen through Navigator with PrefKeys.LOGIN, then finishes AuthActivity so it
 * does not remain behind the login screen.
 */
package cn.teltaren.xxt.ui.study;

import android.content.DialogInterface;

import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;

/**
 * 授权页“去登录”：打开登录页，登录后再回到授权。
 */
class ConfirmClickListener implements DialogInterface.OnClickListener {
	private final AuthActivity activity;

	ConfirmClickListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Navigator.openLogin(activity, PrefKeys.LOGIN);
		activity.finish();
	}
}
