/*
 * Saves each toggle of the check box as a per-user boolean in the activity's loginPrefs, so the
 * state can be read back later.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.widget.CompoundButton;

import cn.teltaren.xxt.ui.BaseApplication;

/**
 * “发给自己”勾选状态按用户记在 login.xml 里，下次打开发通知页时恢复。
 */
class SendWithMeCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final TeacherCreateMsgNotifyActivityFJ activity;

	SendWithMeCheckListener(TeacherCreateMsgNotifyActivityFJ activity) {
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The key is the user id followed by "_isSendToSelf", e.g. "42_isSendToSelf". Commit
		// writes synchronously.
		activity.loginPrefs.edit().putBoolean(BaseApplication.getRole().getUserId() + "_isSendToSelf", isChecked).commit();
	}
}
