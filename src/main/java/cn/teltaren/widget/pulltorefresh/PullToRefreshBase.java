/*
 * Implements the pull gesture for a wrapped view created by the subclass. onInterceptTouchEvent
 * watches touches meant for the child and takes them over once checkStartDrag sees a vertical pull
 * at an allowed edge. onTouchEvent then grows the header or footer through pullEvent. On release,
 * startRefresh holds the side open and calls the listener, or onRefreshComplete collapses it.
 * Header and footer are shown only by changing their layout height, and while mRefreshing is true
 * all touches pass through until the caller calls onRefreshComplete.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新 / 上拉加载的基础容器：竖直的 LinearLayout，依次放头部提示、可刷新的视图
 * (getRefreshableView()) 和底部提示。列表到顶时下拉、到底时上拉，拉过头部高度后松手即进入
 * 刷新状态并回调监听器，调用 onRefreshComplete() 后收起。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 拉动距离与提示区高度之比。 */
	private static final float FRICTION = 2.0f;

	/** 提示区（头部/底部）展开时的高度，dp。 */
	private static final int LOADING_HEIGHT_DP = 60;

	public enum Mode {
		/** 不可拉动。 */
		DISABLED,
		/** 只能在顶部下拉。 */
		PULL_FROM_START,
		/** 只能在底部上拉。 */
		PULL_FROM_END,
		/** 顶部下拉和底部上拉都可以。 */
		BOTH;

		/**
		 * BOTH passes both checks and DISABLED passes neither.
		 */
		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	/** 拉动松手后的回调，头部和底部共用一个方法。 */
	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动松手后的回调，下拉和上拉分开。 */
	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private LoadingLayout mHeaderLayout;
	private LoadingLayout mFooterLayout;
	/**
	 * The proxy is an inner-class instance, so its setters reach this view's own header and
	 * footer.
	 */
	private final LoadingLayoutProxy mLoadingLayoutProxy = new LoadingLayoutProxy();

	private Mode mMode = Mode.PULL_FROM_START;
	/** 当前正在拉动或刷新的一侧（PULL_FROM_START 或 PULL_FROM_END）。 */
	private Mode mCurrentMode = Mode.PULL_FROM_START;
	/**
	 * True from startRefresh until onRefreshComplete. While it is true, both touch handlers return
	 * false at once and setMode leaves the heights alone.
	 */
	private boolean mRefreshing;

	private int mTouchSlop;
	/**
	 * Pixel height of an open header or footer, which is also the release threshold. For example,
	 * 60 dp at density 2 is 120 px, reached after a 240 px finger pull because of FRICTION.
	 */
	private int mLoadingHeight;
	private boolean mBeingDragged;
	/**
	 * mInitialY is the point the pull distance is measured from. mLastX and mLastY hold the last
	 * recorded point, which the slop check uses before a drag starts.
	 */
	private float mInitialY, mLastX, mLastY;

	/**
	 * At most one of the two listeners is non-null, because each setter clears the other.
	 */
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				LOADING_HEIGHT_DP, getResources().getDisplayMetrics());

		mHeaderLayout = new LoadingLayout(context, true);
		mFooterLayout = new LoadingLayout(context, false);
		// The base constructor calls createRefreshableView before any subclass field initializers
		// run, so implementations must not rely on their own fields.
		mRefreshableView = createRefreshableView(context, attrs);

		// Header and footer start at height 0 and the wrapped view has weight 1, so growing either
		// side shrinks the wrapped view instead of pushing it off screen.
		addView(mHeaderLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
	}

	/** 子类创建被包裹的可刷新视图。 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图是否已滚到顶部，可以开始下拉。 */
	protected abstract boolean isReadyForPullStart();

	/** 可刷新视图是否已滚到底部，可以开始上拉。 */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
		// During a refresh the heights are left alone, so the open side stays visible until
		// onRefreshComplete.
		if (!mRefreshing) {
			setLoadingHeight(mHeaderLayout, 0);
			setLoadingHeight(mFooterLayout, 0);
		}
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
		mOnRefreshListener2 = null;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
		mOnRefreshListener = null;
	}

	/** 刷新结束，收起头部/底部提示。 */
	public final void onRefreshComplete() {
		if (mRefreshing) {
			mRefreshing = false;
		}
		// Also called when the user lets go short of the threshold, so it must work when no
		// refresh started. It clears the drag, restores the pull labels and collapses both sides.
		mBeingDragged = false;
		mHeaderLayout.reset();
		mFooterLayout.reset();
		setLoadingHeight(mHeaderLayout, 0);
		setLoadingHeight(mFooterLayout, 0);
	}

	/** 头部（下拉）提示是否正在显示，即当前这次刷新来自下拉。 */
	public boolean isHeaderShown() {
		// This reads the height set by setLoadingHeight, so it is also true while the user is
		// still pulling.
		return mHeaderLayout.getLayoutParams().height > 0;
	}

	/** 底部（上拉）提示是否正在显示，即当前这次刷新来自上拉。 */
	public boolean isFooterShown() {
		return mFooterLayout.getLayoutParams().height > 0;
	}

	/** 同时作用于头部和底部提示。 */
	public final LoadingLayoutProxy getLoadingLayoutProxy() {
		return mLoadingLayoutProxy;
	}

	/** 设置 mode 所指一侧刷新时显示的转圈图；null 表示不显示。 */
	public void setLoadingDrawable(Drawable drawable, Mode mode) {
		// DISABLED maps to no layouts, so calls with it change nothing.
		for (LoadingLayout layout : layoutsFor(mode)) {
			layout.setLoadingDrawable(drawable);
		}
	}

	public void setPullLabel(CharSequence pullLabel, Mode mode) {
		for (LoadingLayout layout : layoutsFor(mode)) {
			layout.mPullLabel = pullLabel;
			// reset shows the new pull label at once. The release and refreshing labels below take
			// effect only at the next state change.
			layout.reset();
		}
	}

	public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
		for (LoadingLayout layout : layoutsFor(mode)) {
			layout.mReleaseLabel = releaseLabel;
		}
	}

	public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
		for (LoadingLayout layout : layoutsFor(mode)) {
			layout.mRefreshingLabel = refreshingLabel;
		}
	}

	private LoadingLayout[] layoutsFor(Mode mode) {
		if (mode == Mode.PULL_FROM_START) {
			return new LoadingLayout[]{mHeaderLayout};
		} else if (mode == Mode.PULL_FROM_END) {
			return new LoadingLayout[]{mFooterLayout};
		} else if (mode == Mode.BOTH) {
			return new LoadingLayout[]{mHeaderLayout, mFooterLayout};
		}
		return new LoadingLayout[0];
	}

	private boolean isReadyForPull() {
		// True when any allowed side is at its edge. checkStartDrag then checks that the direction
		// matches that side.
		return (mMode.permitsPullFromStart() && isReadyForPullStart())
				|| (mMode.permitsPullFromEnd() && isReadyForPullEnd());
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// A refresh blocks new pulls, so the child keeps all touches until onRefreshComplete.
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			mBeingDragged = false;
			return false;
		}
		// Once a drag has begun, every later event of the gesture is taken from the child.
		if (action != MotionEvent.ACTION_DOWN && mBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				// The down point is both the pull origin and the reference for the slop check.
				mLastY = mInitialY = event.getY();
				mBeingDragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				checkStartDrag(event);
				break;
			default:
				break;
		}
		// Returning true makes the framework send a cancel to the child and route later events to
		// onTouchEvent.
		return mBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (mMode == Mode.DISABLED || mRefreshing) {
			return false;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = mInitialY = event.getY();
				// Returning true keeps the following MOVE and UP events coming here, which happens
				// only if a pull could start.
				return isReadyForPull();
			case MotionEvent.ACTION_MOVE:
				// Events can reach this handler without an intercept decision, for example when no
				// child consumed the down, so the drag check is repeated here.
				if (!mBeingDragged) {
					checkStartDrag(event);
				}
				if (mBeingDragged) {
					mLastY = event.getY();
					mLastX = event.getX();
					pullEvent();
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mBeingDragged) {
					mBeingDragged = false;
					LoadingLayout layout = currentLayout();
					// Releasing at or past the full height starts a refresh, and anything shorter
					// collapses. For example, with a 120 px threshold, a 200 px pull gives height
					// 100 and collapses.
					if (layout.getLayoutParams().height >= mLoadingHeight) {
						startRefresh();
					} else {
						onRefreshComplete();
					}
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/** 竖直方向拉过 touchSlop 且已到顶/到底时开始拉动。 */
	private void checkStartDrag(MotionEvent event) {
		float y = event.getY();
		float x = event.getX();
		if (!isReadyForPull()) {
			// 还没滚到顶/底：从到达边缘的那一刻起算拉动距离
			mLastX = x;
			mLastY = mInitialY = y;
			return;
		}
		// diff is measured from the last recorded point, which stays at the down point, or where
		// the edge was reached, until a drag starts. So diff is the total travel so far.
		float diff = y - mLastY;
		float oppositeDiff = x - mLastX;
		// Needs travel beyond touch slop that is more vertical than horizontal. For example, with
		// slop 16 at the top, 20 px down and 5 across starts a pull from the start, while 20 down
		// and 30 across does not.
		if (Math.abs(diff) > mTouchSlop && Math.abs(diff) > Math.abs(oppositeDiff)) {
			if (mMode.permitsPullFromStart() && diff >= 1f && isReadyForPullStart()) {
				mBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_START;
			} else if (mMode.permitsPullFromEnd() && diff <= -1f && isReadyForPullEnd()) {
				mBeingDragged = true;
				mCurrentMode = Mode.PULL_FROM_END;
			}
		}
	}

	private LoadingLayout currentLayout() {
		return mCurrentMode == Mode.PULL_FROM_END ? mFooterLayout : mHeaderLayout;
	}

	/** 按拉动距离展开头部或底部，并切换“下拉/松开”提示。 */
	private void pullEvent() {
		// mInitialY is not moved when the drag begins, so the slop distance counts toward the
		// height. Moving back past the origin gives a negative distance, which is clamped to 0
		// below.
		float distance = mCurrentMode == Mode.PULL_FROM_END ? mInitialY - mLastY : mLastY - mInitialY;
		// Height is finger travel divided by FRICTION: 150 px of travel gives 75 px.
		int height = Math.max(0, Math.round(distance / FRICTION));
		LoadingLayout layout = currentLayout();
		setLoadingHeight(layout, height);
		// The label switches to the release text exactly when letting go would start a refresh,
		// using the same comparison as on ACTION_UP.
		if (height >= mLoadingHeight) {
			layout.releaseToRefresh();
		} else {
			layout.pullToRefresh();
		}
		if (mCurrentMode == Mode.PULL_FROM_END && mRefreshableView instanceof android.widget.AbsListView) {
			// 底部展开时列表变矮，保持最后一项可见
			android.widget.AbsListView list = (android.widget.AbsListView) mRefreshableView;
			if (list.getCount() > 0) {
				list.setSelection(list.getCount() - 1);
			}
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		LoadingLayout layout = currentLayout();
		// Snaps the open side to exactly the threshold height, so an over-pull that reached 180 px
		// with a 120 px threshold settles at 120.
		setLoadingHeight(layout, mLoadingHeight);
		layout.refreshing();
		// The single-method listener is checked first, and only OnRefreshListener2 distinguishes
		// pulling down from pulling up.
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (mCurrentMode == Mode.PULL_FROM_END) {
				mOnRefreshListener2.onPullUpToRefresh(this);
			} else {
				mOnRefreshListener2.onPullDownToRefresh(this);
			}
		}
	}

	private void setLoadingHeight(LoadingLayout layout, int height) {
		ViewGroup.LayoutParams lp = layout.getLayoutParams();
		// Skipping unchanged heights avoids a layout request on every move. A layout that has no
		// params yet is left untouched.
		if (lp != null && lp.height != height) {
			lp.height = height;
			layout.setLayoutParams(lp);
		}
	}

	/** getLoadingLayoutProxy() 的返回值：把设置同时转给头部和底部。 */
	public class LoadingLayoutProxy {

		/**
		 * Sets the same text on both sides, and a null or empty label hides the sub-label line.
		 */
		public void setLastUpdatedLabel(CharSequence label) {
			mHeaderLayout.setLastUpdatedLabel(label);
			mFooterLayout.setLastUpdatedLabel(label);
		}
	}

	/** 头部/底部提示：转圈 + 主提示 + 最后更新时间。 */
	static class LoadingLayout extends LinearLayout {

		/**
		 * Package-private so the label setters in PullToRefreshBase can assign them directly.
		 */
		CharSequence mPullLabel;
		CharSequence mReleaseLabel;
		CharSequence mRefreshingLabel;

		private final ProgressBar mProgress;
		private final TextView mLabel;
		private final TextView mSubLabel;
		/**
		 * Cleared by setLoadingDrawable(null), so refreshing() keeps the spinner hidden after
		 * that.
		 */
		private boolean mShowProgress = true;

		LoadingLayout(Context context, boolean header) {
			super(context);
			setOrientation(LinearLayout.HORIZONTAL);
			// Header content sits at the bottom and footer content at the top, so as either grows
			// from height 0 its text appears next to the wrapped view first.
			setGravity(header ? Gravity.CENTER | Gravity.BOTTOM : Gravity.CENTER | Gravity.TOP);
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
					getResources().getDisplayMetrics());
			// The spinner is 24 dp square, and half that, 12 dp, is used as padding on every side.
			int pad = size / 2;
			setPadding(pad, pad, pad, pad);

			mProgress = new ProgressBar(context);
			mProgress.setIndeterminate(true);
			mProgress.setVisibility(View.GONE);
			addView(mProgress, new LinearLayout.LayoutParams(size, size));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setGravity(Gravity.CENTER_HORIZONTAL);
			texts.setPadding(pad, 0, 0, 0);
			mLabel = new TextView(context);
			mLabel.setGravity(Gravity.CENTER);
			mSubLabel = new TextView(context);
			mSubLabel.setGravity(Gravity.CENTER);
			mSubLabel.setVisibility(View.GONE);
			texts.addView(mLabel);
			texts.addView(mSubLabel);
			addView(texts, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			mPullLabel = header ? "下拉刷新" : "上拉加载更多";
			mReleaseLabel = header ? "松开刷新" : "松开加载更多";
			mRefreshingLabel = "正在加载...";
			// The layout starts in the pull state, with the pull label shown and the spinner
			// hidden.
			reset();
		}

		void setLoadingDrawable(Drawable drawable) {
			mShowProgress = drawable != null;
			if (drawable != null) {
				mProgress.setIndeterminateDrawable(drawable);
			} else {
				mProgress.setVisibility(View.GONE);
			}
		}

		void setLastUpdatedLabel(CharSequence label) {
			mSubLabel.setText(label);
			mSubLabel.setVisibility(label == null || label.length() == 0 ? View.GONE : View.VISIBLE);
		}

		void pullToRefresh() {
			mProgress.setVisibility(View.GONE);
			mLabel.setText(mPullLabel);
		}

		void releaseToRefresh() {
			mProgress.setVisibility(View.GONE);
			mLabel.setText(mReleaseLabel);
		}

		void refreshing() {
			// The spinner appears only in this state, and only if a drawable has not been cleared.
			mProgress.setVisibility(mShowProgress ? View.VISIBLE : View.GONE);
			mLabel.setText(mRefreshingLabel);
		}

		void reset() {
			mProgress.setVisibility(View.GONE);
			mLabel.setText(mPullLabel);
		}
	}
}
