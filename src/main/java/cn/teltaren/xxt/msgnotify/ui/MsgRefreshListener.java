/*
 * Maps the two pull gestures on the teaching-notice list to a load mode and starts the activity's
 * server load.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/**
 * 教学通知列表的下拉刷新 / 上拉加载更多。
 */
class MsgRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final JXTeacherMsgNotifyListActivity activity;

	MsgRefreshListener(JXTeacherMsgNotifyListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// loadType is set before the load starts. 1 marks a pull-down refresh.
		activity.loadType = 1;
		activity.loadFromServer();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 2 marks a pull-up load of more items.
		activity.loadType = 2;
		activity.loadFromServer();
	}
}
