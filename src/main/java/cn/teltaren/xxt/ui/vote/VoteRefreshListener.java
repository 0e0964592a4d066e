/*
 * Sets loadType and lastId on VoteListActivity before calling loadVotes, which reads both. The
 * codes are the reverse of the questionnaire lists: 2 for pull-down and 1 for pull-up.
 */
package cn.teltaren.xxt.ui.vote;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/** 上拉加载最后一条之前的下一页（loadType 1），下拉取第一条之后较新的（loadType 2）。 */
class VoteRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final VoteListActivity activity;

	VoteRefreshListener(VoteListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadType = 2;
		// An empty list sends 0, so there is no anchor id.
		activity.lastId = activity.adapter.getCount() > 0 ? activity.adapter.getItem(0).getId() : 0;
		activity.loadVotes();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadType = 1;
		activity.lastId = activity.adapter.getCount() > 0 ? activity.adapter.getLastItem().getId() : 0;
		activity.loadVotes();
	}
}
