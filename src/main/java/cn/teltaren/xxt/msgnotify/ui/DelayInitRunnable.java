/*
 * Opens the password entry page for the notify-creation activity. It is kept as a Runnable so it
 * can be posted to run later.
 */
package cn.teltaren.xxt.msgnotify.ui;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;

/**
 * 开启了发送密码时打开输入密码页（请求码 1，结果 content 为 "100" 通过、"200" 关闭）。
 */
class DelayInitRunnable implements Runnable {

	private final TeacherCreateMsgNotifyActivityFJ activity;

	DelayInitRunnable(TeacherCreateMsgNotifyActivityFJ activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// Started for a result with request code 1, so the answer returns to the activity's result
		// handling under that code.
		ActivityNavigator.startActivityForResult(activity, ActivityNames.enterPasswordActivity, 1);
	}
}
