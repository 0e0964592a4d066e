/*
 * Delegates the follow to the activity's followAccount; this listener does not dismiss the dialog
 * itself.
 */
package cn.teltaren.xxt.ui;

import android.content.DialogInterface;

/** “是否关注该公众号？”的确定：关注。 */
class FollowConfirmListener implements DialogInterface.OnClickListener {

	final PublicAccountIntroduceActivity activity;

	FollowConfirmListener(PublicAccountIntroduceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.followAccount();
	}
}
