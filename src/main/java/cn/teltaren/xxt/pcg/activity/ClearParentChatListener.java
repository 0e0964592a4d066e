/*
 * Dialog button handler that deletes one session's stored records from the message database and
 * shows a toast only when the helper reports success.
 */
package cn.teltaren.xxt.pcg.activity;

import android.app.Activity;
import android.content.DialogInterface;

import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.db.MessageRecordDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;

/** Deletes the chat records of the committee group (session "committeeId-24", as the group chat keeps them). */
class ClearParentChatListener implements DialogInterface.OnClickListener {

	private final Activity activity;

	ClearParentChatListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The session id is the role's committee id plus "-24", e.g. committee 7 gives "7-24". It
		// is deleted under the "gChat" type.
		String sessionId = BaseApplication.getRole().getCommitteeId() + "-24";
		try {
			if (MessageRecordDBHelper.getInstance(activity).deleteMsgRecordBySessionId("gChat", sessionId)) {
				ToastUtil.showToast(activity, "聊天记录已清空");
			}
		} catch (SQLException e) {
			// A database failure is only printed, and no toast is shown.
			e.printStackTrace();
		}
	}
}
