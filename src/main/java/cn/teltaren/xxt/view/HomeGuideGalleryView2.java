/*
 * Gallery that advances itself every mSwitchTime milliseconds, 3000 by default, with its
 * navigation sounds turned off. A self-reposting Runnable posts a message to handler, whose
 * handleMessage issues a right d-pad key press, and flings are likewise turned into one left or
 * right key step. startTimer and stopTimer own the loop, and the window attach and detach
 * callbacks pause and resume it. onFling reads mImageAdapter, so setImageAdapter must be called
 * first.
 */
package cn.teltaren.xxt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

import cn.teltaren.xxt.adapter.EducationVideoAdapter;
import cn.teltaren.xxt.ui.fragment.EducationInfoFragment;

import java.util.Timer;

public class HomeGuideGalleryView2 extends Gallery {

	private Timer mTimer;
	private EducationInfoFragment m_iact;
	private EducationVideoAdapter mImageAdapter;
	int mSwitchTime=3000;//自动切换的默认时间
	private Runnable mSwitchRunnable;
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				onScroll(null, null, 1, 0);
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
			}
		};
	};
	/**
	 * Gallery plays a navigation sound whenever a d-pad key moves the selection, so without this
	 * every automatic or fling step would be audible; all three constructors do the same.
	 */
	public HomeGuideGalleryView2(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Turns off this view's own touch sounds; the device-wide setting stays as the user set it.
		setSoundEffectsEnabled(false);
	}

	public HomeGuideGalleryView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSoundEffectsEnabled(false);

	}

	public HomeGuideGalleryView2(Context context) {
		super(context);
		setSoundEffectsEnabled(false);

	}
	
	public void setImageActivity(EducationInfoFragment iAct) {
		m_iact = iAct;
	}

	public void setImageAdapter(EducationVideoAdapter adp) {
		mImageAdapter = adp;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		int kEvent;
		// A drag from x=100 to x=300 counts as scrolling left and sends DPAD_LEFT, so one fling
		// moves exactly one item.
		if (isScrollingLeft(e1, e2)) { // Check if scrolling left
			kEvent = KeyEvent.KEYCODE_DPAD_LEFT;
		} else { // Otherwise scrolling right
			kEvent = KeyEvent.KEYCODE_DPAD_RIGHT;
		}

		onKeyDown(kEvent, null);
		// Landing on position 0 jumps to the position equal to the item count, for example 4 when
		// getItems holds 4 items.
		if (this.getSelectedItemPosition() == 0) {
			this.setSelection(mImageAdapter.getItems().size());
		}

		return true;
	}

	/**
	 * 方法描述：是否向左滚动
	 */
	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return super.onScroll(e1, e2, distanceX, distanceY);
	}

	/**
	 * Stops the startTimer loop.
	 */
	public void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mSwitchRunnable != null) {
			handler.removeCallbacks(mSwitchRunnable);
			mSwitchRunnable = null;
		}
	}

	/**
	 * The runnable reposts itself every mSwitchTime ms. Each call replaces any previous loop.
	 */
	public void startTimer() {
		// Cancelling first keeps repeated calls from running two loops at once.
		stopTimer();
		final Handler scheduleHandler = handler;  
        Runnable runnable = new Runnable() {  
            @Override  
            public void run() {  
                // 开始执行  
               Message msg = new Message();
               msg.what=1;
               handler.sendMessage(msg);
                // 定时器  
                scheduleHandler.postDelayed(this, mSwitchTime);  
            }  
        };  
        mSwitchRunnable = runnable;
        // The first step happens one full period, 3000 ms, after the call.
        scheduleHandler.postDelayed(runnable, mSwitchTime);//每隔mSwitchTime执行一次runnable.  
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes only a loop that was started, removing it first so that it is queued once.
		if (mSwitchRunnable != null) {
			handler.removeCallbacks(mSwitchRunnable);
			handler.postDelayed(mSwitchRunnable, mSwitchTime);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Pauses without clearing mSwitchRunnable, so reattaching resumes the loop.
		if (mSwitchRunnable != null) {
			handler.removeCallbacks(mSwitchRunnable);
		}
		super.onDetachedFromWindow();
	}

}
