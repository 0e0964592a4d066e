/*
 * Auto-advancing guide-image gallery. startTimer starts a loop on mhandler that, every mSwitchTime
 * milliseconds, sends message 1 to handler, and handler moves the selection one item to the right.
 * Swipes become a single left or right key step instead of a free fling. stopTimer removes the
 * pending runnable.
 */
package cn.teltaren.xxt.view.guangdong;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.teltaren.xxt.adapter.gallery.GuideImageAdapter;
import cn.teltaren.xxt.ui.GuangdongFoundActivity;

import java.util.Timer;

/**
 * 广东版 发现页面引导图
 */
public class GuangdongFoundGuideGalleryView extends Gallery {

	private GuangdongFoundActivity m_iact;
	private GuideImageAdapter mImageAdapter;
	private Timer mTimer;
	int mSwitchTime = 3000;
	Handler mhandler = new Handler();
	private Runnable mrunnable;

	public GuangdongFoundGuideGalleryView(Context context) {
		super(context);
		// Turns off this view's own touch sounds; the device-wide setting stays as the user set it.
		setSoundEffectsEnabled(false);
	}

	public GuangdongFoundGuideGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);
	}

	public GuangdongFoundGuideGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setSoundEffectsEnabled(false);
	}

	public void setImageActivity(GuangdongFoundActivity iact) {
		m_iact = iact;
	}

	public void setImageAdapter(GuideImageAdapter mAdapter) {
		mImageAdapter = mAdapter;
	}

	/**
	 * Replaces Gallery's momentum fling so that each swipe moves exactly one item by faking a
	 * D-pad key press. Returning true marks the gesture as handled. A finger moving rightward (end
	 * x greater than start x) sends KEYCODE_DPAD_LEFT, which shows the previous item.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		int keyCode;
		if (isScrollingLeft(e1, e2)) {
			keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
		} else {
			keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
		}
		onKeyDown(keyCode, null);

		// Landing on position 0 jumps the selection to the image count: with 4 images it goes to
		// position 4. mImageAdapter must be set before this runs.
		if (getSelectedItemPosition() == 0) {
			setSelection(mImageAdapter.getImageList().size());
		}

		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		mhandler.removeCallbacks(mrunnable);
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message code 1, which the timer runnable sends, advances the gallery.
			if (msg.what == 1) {
				onScroll(null, null, 1, 0);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		}
	};

	public void startTimer() {
		// Each call replaces any previous loop, so only one loop runs and stopTimer removes it.
		stopTimer();
		mrunnable = new Runnable() {

			@Override
			public void run() {

				Message hmsg = new Message();
				hmsg.what = 1;
				handler.sendMessage(hmsg);
				// The runnable reposts itself, so the loop keeps running until stopTimer removes
				// it from mhandler.
				mhandler.postDelayed(this, mSwitchTime);
			}
		};
		// The first advance also waits a full mSwitchTime before it runs.
		mhandler.postDelayed(mrunnable, mSwitchTime);
	}

}
