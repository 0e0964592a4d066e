/*
 * A NestedScrollView that decides per gesture whether to take the touch stream from its children.
 * It records where the finger went down. On each move it gives up horizontal drags past the touch
 * slop, and gives up vertical drags when setNeedScroll(false) is in effect. Otherwise it leaves
 * the decision to NestedScrollView.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 可关掉自身拦截的 NestedScrollView：横向滑动总是交给子 View（如 ViewPager）；
 * setNeedScroll(false) 后竖向滑动也交给子 View（吸顶后由里面的列表滚动）。
 */
public class JudgeNestedScrollView extends NestedScrollView {

	/**
	 * While false, no move event is ever intercepted, so only the children scroll.
	 */
	private boolean mNeedScroll = true;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;

	public JudgeNestedScrollView(Context context) {
		this(context, null);
	}

	public JudgeNestedScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setNeedScroll(boolean needScroll) {
		mNeedScroll = needScroll;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				// super still sees the down, so it can set up its own drag tracking, but returning
				// false lets the child receive the full gesture.
				super.onInterceptTouchEvent(ev);
				return false;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				float dy = Math.abs(ev.getY() - mDownY);
				// With a touch slop of 16, a move of dx 30, dy 10 is a horizontal drag and stays
				// with the child. dx 10, dy 30 goes on to the checks below.
				if (dx > mTouchSlop && dx > dy) {
					return false;
				}
				if (!mNeedScroll) {
					return false;
				}
				break;
			default:
				break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
