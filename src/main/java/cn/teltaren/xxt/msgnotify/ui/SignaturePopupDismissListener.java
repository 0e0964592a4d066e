/*
 * When the popup closes, copies the signature at the popup's selected index from the activity's
 * signs list into signatureText.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.widget.PopupWindow;

/**
 * 签名列表关闭后显示选中的签名。
 */
class SignaturePopupDismissListener implements PopupWindow.OnDismissListener {

	private final TeacherCreateMsgNotifyActivityFJ activity;

	SignaturePopupDismissListener(TeacherCreateMsgNotifyActivityFJ activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		// Skips the update when signs is null or the index is past its end, which leaves the
		// previous text in place.
		if (activity.signs != null && activity.signaturePopup.getSelectIndex() < activity.signs.size()) {
			activity.signatureText.setText(activity.signs.get(activity.signaturePopup.getSelectIndex()));
		}
	}
}
