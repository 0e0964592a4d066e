/*
 * Click handler for the invite dialog's confirm button. It dismisses the dialog, disables the list
 * screen's invite button and shows a progress dialog. It then sends the request with the activity
 * as the callback, so the reply goes to the list screen.
 */
package cn.teltaren.xxt.classmsg.ui;

import android.app.Dialog;
import android.view.View;

import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;

/**
 * Sends the invite (100211) to the members who have not joined; the invite button stays grey
 * until the reply, which the list screen handles.
 */
class InviteSubmitListener implements View.OnClickListener {

	private final ClassMembersListActivity activity;
	private final Dialog dialog;

	InviteSubmitListener(ClassMembersListActivity activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		// Removing the listener and making the button unclickable stop repeat invites while the
		// request is pending; only the list screen can turn the button back on.
		activity.inviteButton.setOnClickListener(null);
		activity.inviteButton.setBackgroundResource(R.drawable.public_gray_soild_text_btn);
		activity.inviteButton.setClickable(false);
		DialogUtil.showProgressDialog(activity, "正在邀请...");
		// Reads classId from the activity's intent, defaulting to 0 if it is absent.
		ApiRequestManager.getInstance(activity).inviteClassMembers(activity.getIntent().getLongExtra("classId", 0), activity);
	}
}
