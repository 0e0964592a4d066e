/*
 * Supplies a ListView to PullToRefreshBase and answers its edge checks from the list's scroll
 * position. A pull starts only when the first row is fully shown or the last row fully fits.
 * setAdapter and setOnItemClickListener forward to that list.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 可下拉刷新 / 上拉加载的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		// The layout attributes are applied to the ListView itself, and it gets the fixed id
		// android.R.id.list.
		ListView listView = new ListView(context, attrs);
		listView.setId(android.R.id.list);
		// the pull header is the list's first row, so item positions count from 1
		listView.addHeaderView(new View(context), null, false);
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

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}

	/** 列表为空，或第一项完整可见。 */
	static boolean isListAtTop(ListView listView) {
		// With no adapter or no rows there is nothing to scroll, so a pull is allowed.
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			return true;
		}
		if (listView.getFirstVisiblePosition() > 0) {
			return false;
		}
		View first = listView.getChildAt(0);
		// The first child must start at or below the top padding. For example, with paddingTop 0,
		// a top of -5 means the list is scrolled 5 px and no pull starts.
		return first == null || first.getTop() >= listView.getPaddingTop();
	}

	/** 列表为空，或最后一项完整可见。 */
	static boolean isListAtBottom(ListView listView) {
		if (listView.getAdapter() == null || listView.getCount() == 0) {
			return true;
		}
		// Positions here include the header row, so last is the list position of the final adapter
		// row.
		int last = listView.getCount() - 1;
		if (listView.getLastVisiblePosition() < last) {
			return false;
		}
		View lastChild = listView.getChildAt(listView.getChildCount() - 1);
		// The last child must end within the bottom padding. For example, in an 800 px list with
		// paddingBottom 0, a bottom of 810 is still cut off and blocks the pull.
		return lastChild == null || lastChild.getBottom() <= listView.getHeight() - listView.getPaddingBottom();
	}
}
