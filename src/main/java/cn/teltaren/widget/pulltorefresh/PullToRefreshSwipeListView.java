/*
 * Hosts a SwipeListView under the pull-to-refresh base and reuses PullToRefreshListView's static
 * top and bottom checks for both pull directions.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可下拉刷新 / 上拉加载的 SwipeListView（列表项可横滑出右侧菜单）。
 */
public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

	public PullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected SwipeListView createRefreshableView(Context context, AttributeSet attrs) {
		SwipeListView listView = new SwipeListView(context, attrs);
		// Uses the platform list id instead of a generated one, so lookups by android.R.id.list
		// find this view.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return PullToRefreshListView.isListAtTop(getRefreshableView());
	}

	@Override
	protected boolean isReadyForPullEnd() {
		return PullToRefreshListView.isListAtBottom(getRefreshableView());
	}
}
