/*
 * Closes the given activity after five minutes with no call to onActivity. A single Runnable is
 * posted on the main thread, and each onActivity removes it and posts it again with the full
 * delay. shutdown only removes it, so after that the activity is never finished by this timer.
 */
package cn.teltaren.xxt.ui.zxing.decoding;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * 扫码页闲置 5 分钟（期间没有扫到码）后自动关闭页面，省电。
 */
public final class InactivityTimer {

	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * The handler is bound to the main looper, so finish() always runs on the main thread,
	 * whichever thread starts or resets the timer.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		// The countdown starts as soon as the timer is built.
		onActivity();
	}

	/** 有了动作（扫到码），重新计时。 */
	public void onActivity() {
		// Removing the task first keeps only one pending finish. Without it, every call would add
		// another delayed finish.
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	/** 页面销毁时停止计时。 */
	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
