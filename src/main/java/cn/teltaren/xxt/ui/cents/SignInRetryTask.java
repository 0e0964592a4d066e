/*
 * Re-enables the activity's signInButton when run, so the user can tap sign-in again.
 */
package cn.teltaren.xxt.ui.cents;

/** 成长值中心：签到按钮重新可点，可以再次签到 */
class SignInRetryTask implements Runnable {
	private final GDCentsMemberActivity activity;

	SignInRetryTask(GDCentsMemberActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.signInButton.setEnabled(true);
	}
}
