/*
 * Reloads the pending list whenever it is pulled.
 */
package cn.teltaren.xxt.ui.fragment;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

/**
 * 待审批列表下拉或上拉时重新加载。
 */
class UncheckedRefreshListener implements PullToRefreshBase.OnRefreshListener {

    final TeacherAskLeaveUnCheckedFragment fragment;

    UncheckedRefreshListener(TeacherAskLeaveUnCheckedFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Uses the raw listener type, so it fits any refresh view. The pull direction is not checked,
     * and both directions end in the same refreshData call.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        fragment.refreshData();
    }
}
