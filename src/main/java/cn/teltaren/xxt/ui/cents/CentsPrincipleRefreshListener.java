/*
 * Pulling down the rules list calls loadPrinciples and then ends the refresh animation.
 */
package cn.teltaren.xxt.ui.cents;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/** 成长值规则：下拉重新加载 */
class CentsPrincipleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
	private final CentsPrincipleActivity activity;

	CentsPrincipleRefreshListener(CentsPrincipleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadPrinciples();
		// The refresh is ended right after the call, whether or not loadPrinciples starts work
		// that finishes later.
		refreshView.onRefreshComplete();
	}
}
