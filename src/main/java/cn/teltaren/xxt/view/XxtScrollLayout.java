/*
 * Horizontal pager: every child is measured and laid out at the container's full width, side by
 * side, and scrollX decides which one shows. A drag moves scrollX directly. On release, either the
 * fling velocity or the nearest half-screen picks a target page, and snapToScreen animates there
 * with a Scroller that computeScroll advances frame by frame. mCurScreen is the single record of
 * the current page; it is kept in range during measure and reported to both listeners only when it
 * changes.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分屏滑动的容器：每个子 View 占满一屏宽，左右滑动翻到相邻一屏，松手后对齐到整屏。
 * 翻屏后回调 OnScreenChangeListenerDataLoad.onScreenChange(当前屏序号)。
 */
public class XxtScrollLayout extends ViewGroup {

	public interface OnScreenChangeListenerDataLoad {
		void onScreenChange(int currentIndex);
	}

	/** 快速滑动翻屏的速度阈值（像素/秒）。 */
	private static final int SNAP_VELOCITY = 600;

	private final Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private final int mTouchSlop;
	/**
	 * Index of the page being shown or snapped to; after onMeasure it always lies within
	 * 0..childCount-1, or is 0 when there are no children.
	 */
	private int mCurScreen;
	private float mLastMotionX;
	private float mLastMotionY;
	/**
	 * Becomes true once a horizontal drag is recognised, so onInterceptTouchEvent takes the rest
	 * of the gesture from the children.
	 */
	private boolean mScrolling;

	private OnScreenChangeListenerDataLoad mOnScreenChangeListenerDataLoad;
	/** 页码指示器（PageControlView）用的第二个监听。 */
	private OnScreenChangeListenerDataLoad mPageIndicatorListener;

	public XxtScrollLayout(Context context) {
		this(context, null);
	}

	public XxtScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnScreenChangeListenerDataLoad(OnScreenChangeListenerDataLoad listener) {
		mOnScreenChangeListenerDataLoad = listener;
	}

	void setPageIndicatorListener(OnScreenChangeListenerDataLoad listener) {
		mPageIndicatorListener = listener;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int count = getChildCount();
		int maxHeight = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childWidthSpec, heightMeasureSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		setMeasuredDimension(width, resolveSize(maxHeight, heightMeasureSpec));
		// Clamps the page after children are removed. For example, index 2 of 3 pages becomes
		// index 1 when only 2 pages remain.
		if (mCurScreen >= count) {
			mCurScreen = Math.max(0, count - 1);
		}
		// Re-pins scrollX to the current page only while no animation runs, so a width change
		// keeps the page aligned without cutting a snap short.
		if (mScroller.isFinished()) {
			scrollTo(mCurScreen * width, 0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				// Child i spans [i*width, (i+1)*width). A GONE child is not laid out and leaves
				// its slot empty instead of shifting later pages.
				child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
			}
		}
	}

	/** 平滑滚动到第 whichScreen 屏。 */
	public void snapToScreen(int whichScreen) {
		int count = getChildCount();
		// Clamps to a valid page. With no children, count-1 is -1 and the result is 0.
		whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		if (delta != 0) {
			// The duration in ms is twice the distance, so 360px takes 720ms.
			mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		}
		// Listeners fire only when the page actually changes, and the indicator listener runs
		// before the data-load one.
		boolean changed = mCurScreen != whichScreen;
		mCurScreen = whichScreen;
		invalidate();
		if (changed) {
			if (mPageIndicatorListener != null) {
				mPageIndicatorListener.onScreenChange(whichScreen);
			}
			if (mOnScreenChangeListenerDataLoad != null) {
				mOnScreenChangeListenerDataLoad.onScreenChange(whichScreen);
			}
		}
	}

	private void snapToDestination() {
		int width = getWidth();
		if (width > 0) {
			// Rounds to the nearest page: with width 360 and scrollX 200, (200+180)/360 = 1.
			snapToScreen((getScrollX() + width / 2) / width);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			// Each frame moves to the scroller's current position and asks for another frame until
			// computeScrollOffset returns false.
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastMotionX = ev.getX();
				mLastMotionY = ev.getY();
				// A down event during a running snap is intercepted at once, so the new drag can
				// catch the page.
				mScrolling = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mLastMotionX);
				float dy = Math.abs(ev.getY() - mLastMotionY);
				// The gesture is claimed only for a mostly horizontal move past the touch slop;
				// vertical moves stay with the children.
				if (dx > mTouchSlop && dx > dy) {
					mScrolling = true;
					mLastMotionX = ev.getX();
					// Keeps ancestors, for example a vertically scrolling parent, from taking the
					// drag over.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mScrolling = false;
				break;
			default:
				break;
		}
		return mScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Stops the running snap so the drag continues from the current scroll position.
				if (!mScroller.isFinished()) {
					mScroller.abortAnimation();
				}
				mLastMotionX = x;
				break;
			case MotionEvent.ACTION_MOVE:
				// A finger moving left gives a positive deltaX and scrolls toward later pages.
				int deltaX = (int) (mLastMotionX - x);
				mLastMotionX = x;
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				// Clamped so a drag never shows space before page 0 or past the last page.
				int target = Math.max(0, Math.min(getScrollX() + deltaX, maxScroll));
				scrollTo(target, 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// The velocity is in pixels per second, the same unit as SNAP_VELOCITY.
				mVelocityTracker.computeCurrentVelocity(1000);
				int velocityX = (int) mVelocityTracker.getXVelocity();
				// A fast rightward fling goes back one page and a fast leftward one goes forward.
				// A slower release snaps to whichever page is more than half visible.
				if (velocityX > SNAP_VELOCITY && mCurScreen > 0) {
					snapToScreen(mCurScreen - 1);
				} else if (velocityX < -SNAP_VELOCITY && mCurScreen < getChildCount() - 1) {
					snapToScreen(mCurScreen + 1);
				} else {
					snapToDestination();
				}
				// The tracker is recycled at the end of each gesture and obtained again on the
				// next touch event.
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				mScrolling = false;
				break;
			default:
				break;
		}
		return true;
	}
}
