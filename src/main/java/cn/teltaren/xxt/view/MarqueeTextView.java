/*
 * A single-line TextView that moves its text leftward by changing its scroll offset from a posted
 * Runnable. startFor0 places the text just past the right edge. startScroll begins repeated runs
 * of 2px every 30ms. The run stops itself once the text has gone fully off the left and tells the
 * callback.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 滚动通告：文字从右向左移过一遍后停下，并以代码 1 告诉回调已滚完。
 */
public class MarqueeTextView extends TextView implements Runnable {

	public interface scrollCallbackInterface {
		void scrollCallback(int code);
	}

	private static final int STEP = 2;
	private static final long DELAY = 30;

	/**
	 * Horizontal scroll offset in pixels; a negative value shifts the text to the right.
	 */
	private int position;
	private boolean scrolling;
	private scrollCallbackInterface callback;

	public MarqueeTextView(Context context) {
		super(context);
		setSingleLine(true);
	}

	public MarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
	}

	public void setCallback(scrollCallbackInterface callback) {
		this.callback = callback;
	}

	/** 从控件右边缘开始 */
	public void startFor0() {
		// If called before layout, getWidth() is 0 and the text starts at its normal position
		// instead of off the right edge.
		position = -getWidth();
		scrollTo(position, 0);
	}

	public void startScroll() {
		scrolling = true;
		// Removing any pending run first keeps more than one chain of posts from running at double
		// speed.
		removeCallbacks(this);
		post(this);
	}

	public void stopScroll() {
		scrolling = false;
		removeCallbacks(this);
	}

	@Override
	public void run() {
		if (!scrolling) {
			return;
		}
		position += STEP;
		scrollTo(position, 0);
		// Ends when the offset reaches the text width. For a 300px view and 200px of text,
		// starting at -300, that takes 250 steps, about 7.5 seconds.
		if (position >= getPaint().measureText(getText().toString())) {
			scrolling = false;
			if (callback != null) {
				callback.scrollCallback(1);
			}
			return;
		}
		postDelayed(this, DELAY);
	}
}
