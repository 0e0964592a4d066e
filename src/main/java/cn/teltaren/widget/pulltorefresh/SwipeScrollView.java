/*
 * Scroll container that steps aside for horizontal swipes that start on a registered swipe-menu
 * list. A down event records the start point and whether it landed on the list. Later move events
 * compare the travel against the touch slop, and only a mostly horizontal drag past that slop
 * declines interception, so the list keeps the gesture. Until setSwipeMenuListView is called,
 * isOnList is always false and the view behaves as a plain ScrollView.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

import com.baoyz.swipemenulistview.SwipeMenuListView;

/**
 * 内含可横滑菜单列表的 ScrollView：在该列表上横向滑动时不拦截触摸，让列表打开菜单；
 * 竖向滑动照常滚动。
 */
public class SwipeScrollView extends ScrollView {

	private SwipeMenuListView mSwipeMenuListView;
	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mDownOnList;

	public SwipeScrollView(Context context) {
		this(context, null);
	}

	public SwipeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeMenuListView(SwipeMenuListView listView) {
		mSwipeMenuListView = listView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDownOnList = isOnList(ev);
				break;
			case MotionEvent.ACTION_MOVE:
				if (mDownOnList) {
					float dx = Math.abs(ev.getX() - mDownX);
					float dy = Math.abs(ev.getY() - mDownY);
					// Example with a slop of 16: moving 20 px right and 5 down passes. Moving 10
					// right, or 20 right and 30 down, falls through to normal scrolling.
					if (dx > mTouchSlop && dx > dy) {
						// 横滑交给列表
						return false;
					}
				}
				break;
			default:
				break;
		}
		// Every other case, including the down event itself, still reaches ScrollView so it can
		// track the gesture and start vertical scrolling.
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isOnList(MotionEvent ev) {
		if (mSwipeMenuListView == null || !mSwipeMenuListView.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		mSwipeMenuListView.getGlobalVisibleRect(rect);
		int[] self = new int[2];
		getLocationInWindow(self);
		// The touch point is relative to this view, so it is shifted by this view's window
		// position before being tested against the list's visible rectangle.
		return rect.contains((int) ev.getX() + self[0], (int) ev.getY() + self[1]);
	}
}
