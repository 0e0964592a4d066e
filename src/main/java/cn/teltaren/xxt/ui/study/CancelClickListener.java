/*
 * Calls AuthActivity.returnResult with code 0 and an empty string, whichever dialog button index
 * arrives.
 */
package cn.teltaren.xxt.ui.study;

import android.content.DialogInterface;

/**
 * 授权页取消登录：向调用方返回未授权（result 0）。
 */
class CancelClickListener implements DialogInterface.OnClickListener {
	private final AuthActivity activity;

	CancelClickListener(AuthActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.returnResult(activity, 0, "");
	}
}
