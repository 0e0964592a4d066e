/*
 * Pull-to-refresh on the study page runs the activity's normal load again.
 */
package cn.teltaren.xxt.ui;

import android.webkit.WebView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/**
 * 学习页下拉刷新：重新取学习页地址。
 */
class StudyRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
	private final JxStudyActivity activity;

	StudyRefreshListener(JxStudyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		// authRetried is cleared before loadData, so the reload starts from the same flag state as
		// a first load.
		activity.authRetried = false;
		activity.loadData();
	}
}
