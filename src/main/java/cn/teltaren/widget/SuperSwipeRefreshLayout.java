/*
 * Wraps a RecyclerView that it creates itself inside a SwipeRefreshLayout. The pull gesture is
 * forwarded to the listener's onRefresh, and a downward scroll that reaches the bottom becomes
 * onLoadMore. mLoadingMore is the only shared state: startLoadMore sets it, and the caller must
 * clear it with setLoadMore(false), or no later load-more fires.
 */
package cn.teltaren.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

/**
 * 下拉刷新 + 滑到底自动加载更多的 RecyclerView 容器。
 * 下拉松手回调 onRefresh()，列表滑到底部回调 onLoadMore()；数据回来后分别用
 * setRefreshing(false) / setLoadMore(false) 结束。
 */
public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

	public interface OnSwipeRefreshRefreshListener {
		void onRefresh();

		void onLoadMore();
	}

	private final RecyclerView mRecyclerView;
	private OnSwipeRefreshRefreshListener mListener;
	private boolean mLoadingMore;

	public SuperSwipeRefreshLayout(Context context) {
		this(context, null);
	}

	public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRecyclerView = new RecyclerView(context);
		addView(mRecyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The built-in refresh callback is routed to mListener. With no listener set, a pull still
		// shows the spinner but calls nothing.
		super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
		});
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				// dy > 0 limits this to scrolling toward the end. canScrollVertically(1) being
				// false means the list cannot move further down.
				if (dy > 0 && !recyclerView.canScrollVertically(1)) {
					startLoadMore();
				}
			}
		});
	}

	private void startLoadMore() {
		// Skips while a load is pending, during a pull refresh, or when no listener is set.
		// Repeated scroll events at the bottom therefore call onLoadMore only once until
		// setLoadMore(false).
		if (mLoadingMore || isRefreshing() || mListener == null) {
			return;
		}
		mLoadingMore = true;
		mListener.onLoadMore();
	}

	public RecyclerView getRefreshableView() {
		return mRecyclerView;
	}

	public void setOnSwipeRefreshRefreshListener(OnSwipeRefreshRefreshListener listener) {
		mListener = listener;
	}

	/** 加载更多结束时传 false。 */
	public void setLoadMore(boolean loadMore) {
		mLoadingMore = loadMore;
	}
}
