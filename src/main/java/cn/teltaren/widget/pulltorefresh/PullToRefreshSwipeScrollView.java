/*
 * Wraps SwipeScrollView the same way PullToRefreshScrollView wraps a plain ScrollView. Horizontal
 * swipes on an embedded swipe-menu list can still reach the list, and both pull edges come from
 * PullToRefreshScrollView's static checks.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 可下拉刷新 / 上拉加载的 SwipeScrollView。
 */
public class PullToRefreshSwipeScrollView extends PullToRefreshBase<SwipeScrollView> {

	public PullToRefreshSwipeScrollView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeScrollView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeScrollView scrollView = new SwipeScrollView(context, attrs);
		// Generated id, as in PullToRefreshScrollView, so the inner view has its own identity.
		scrollView.setId(View.generateViewId());
		return scrollView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PullToRefreshScrollView.isScrollAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshScrollView.isScrollAtBottom(getRefreshableView());
	}
}
