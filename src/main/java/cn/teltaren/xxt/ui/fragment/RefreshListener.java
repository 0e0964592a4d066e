/*
 * Pull-down and pull-up on the education info list both call loadPage with 2 as the second
 * argument. They differ in pageState and in the starting id.
 */
package cn.teltaren.xxt.ui.fragment;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/** 教育资讯的下拉（重载最新一页）与上拉（接着最后一条取更早的一页）。 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final EducationInfoFragment fragment;

	RefreshListener(EducationInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// pageState is set before loadPage is called, so it already holds -1 for a pull-down when
		// loading starts.
		fragment.pageState = -1;
		fragment.loadPage(0, 2);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		fragment.pageState = 1;
		// The id of the last shown item is the starting point. An empty list falls back to 0, the
		// same value a pull-down uses.
		fragment.loadPage(fragment.infoAdapter.getCount() > 0 ? fragment.infoAdapter.getLastItem().getId() : 0, 2);
	}
}
