/*
 * The cancel button of the follow prompt; dismissing is the whole action, and nothing is sent to
 * the server.
 */
package cn.teltaren.xxt.ui;

import android.content.DialogInterface;

/** “是否关注该公众号？”的取消：关闭对话框。 */
class FollowCancelListener implements DialogInterface.OnClickListener {

	final PublicAccountIntroduceActivity activity;

	FollowCancelListener(PublicAccountIntroduceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
