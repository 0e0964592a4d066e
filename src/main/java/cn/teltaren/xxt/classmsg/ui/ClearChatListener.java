/*
 * Dialog click handler that builds the session id from the activity's groups as id, a dash and
 * type, and deletes the stored records kept under "gChat" for that session. For example, id "88"
 * and type 20 give "88-20".
 */
package cn.teltaren.xxt.classmsg.ui;

import android.content.DialogInterface;

import java.sql.SQLException;

import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.db.MessageRecordDBHelper;

/** Deletes the chat records of the class group shown (session "groupId-type", as the group chat keeps them). */
class ClearChatListener implements DialogInterface.OnClickListener {

	private final ClassInformationActivity activity;

	ClearChatListener(ClassInformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String sessionId = activity.groups.getId() + "-" + activity.groups.getType();
		try {
			// Shows a toast only when the delete reports true; a false result shows nothing, and
			// an SQLException is printed and swallowed.
			if (MessageRecordDBHelper.getInstance(activity).deleteMsgRecordBySessionId("gChat", sessionId)) {
				ToastUtil.showToast(activity, "聊天记录已清空");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
