/*
 * Turns pull gestures into paging requests by setting loadMode and lastId on
 * QuestionnaireListActivity and then calling loadData, which reads both fields, so they must be
 * set first.
 */
package cn.teltaren.xxt.ui.questionnaire;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/** 问卷列表的下拉（取较新的，loadMode 1）与上拉（取更早的，loadMode 2）。 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final QuestionnaireListActivity activity;

	RefreshListener(QuestionnaireListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadMode = 1;
		// The first item's id anchors the newer page; an empty list sends 0.
		activity.lastId = activity.adapter.getCount() > 0 ? activity.adapter.getItem(0).getId() : 0;
		activity.loadData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadMode = 2;
		// The last item's id anchors the older page.
		activity.lastId = activity.adapter.getCount() > 0 ? activity.adapter.getLastItem().getId() : 0;
		activity.loadData();
	}
}
