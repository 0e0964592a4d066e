/*
 * Maps the two pull gestures on the Guangdong parent notice list to a load mode and starts the
 * activity's list request.
 */
package cn.teltaren.xxt.msgnotify.ui;

import android.widget.ListView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/**
 * 家长通知列表（广东）的下拉刷新 / 上拉加载更多。
 */
class NotifyRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	private final ParentMsgNotifyListActivityGD activity;

	NotifyRefreshListener(ParentMsgNotifyListActivityGD activity) {
		this.activity = activity;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// loadMode is set before the request starts. 1 means pull-down refresh.
		activity.loadMode = 1;
		activity.requestNotifyList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 2 means a pull-up load of more items.
		activity.loadMode = 2;
		activity.requestNotifyList();
	}
}
