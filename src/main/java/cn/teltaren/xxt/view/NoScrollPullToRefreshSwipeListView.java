/*
 * A PullToRefreshSwipeListView that measures to the height of all of its content so an outer
 * ScrollView does the scrolling. It also forwards the adapter and item-click listener straight to
 * the inner view.
 */
package cn.teltaren.xxt.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import cn.teltaren.widget.pulltorefresh.PullToRefreshSwipeListView;

/**
 * 放在 ScrollView 里用的 PullToRefreshSwipeListView：按全部列表项的高度测量，自身不滚动。
 */
public class NoScrollPullToRefreshSwipeListView extends PullToRefreshSwipeListView {

	public NoScrollPullToRefreshSwipeListView(Context context) {
		super(context);
	}

	public NoScrollPullToRefreshSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter goes to the view returned by getRefreshableView(), not to this wrapper.
	 */
	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size MeasureSpec can hold, with AT_MOST, so the whole list is measured at
		// its full content height.
		int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
