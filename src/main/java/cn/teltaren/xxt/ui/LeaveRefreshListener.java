/*
 * Runs on each pull, and isHeaderShown picks the mode passed to loadList, so both reloading and
 * paging go through that one method.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/**
 * 代请假记录列表：从顶部拉动重新加载第一页（1），从底部拉动加载下一页（2）。
 */
class LeaveRefreshListener implements PullToRefreshBase.OnRefreshListener {

	final TeacherHelpAskLeaveActivity activity;

	LeaveRefreshListener(TeacherHelpAskLeaveActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh(PullToRefreshBase refreshView) {
		activity.loadList(refreshView.isHeaderShown() ? 1 : 2);
	}
}
