/*
 * Wraps a ScrollView in the pull-to-refresh base and decides when a pull may begin: pull-down at
 * the top, pull-up at the bottom or when there is no content. Its static edge checks are shared
 * with PullToRefreshSwipeScrollView.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新 / 上拉加载的 ScrollView。
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context, attrs);
		// A generated id gives the inner view its own identity, which the framework needs to save
		// and restore its state.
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

	/** 已滚到顶。 */
	static boolean isScrollAtTop(ScrollView scrollView) {
		return scrollView.getScrollY() == 0;
	}

	/** 没有内容，或已滚到底。 */
	static boolean isScrollAtBottom(ScrollView scrollView) {
		View child = scrollView.getChildAt(0);
		if (child == null) {
			return true;
		}
		// The bottom is reached once the scroll offset hits child height minus view height. For
		// example, a 1500 px child in a 600 px view is at the bottom from scrollY 900. A child
		// shorter than the view makes the bound negative, so it always counts as at the bottom.
		return scrollView.getScrollY() >= child.getHeight() - scrollView.getHeight();
	}
}
