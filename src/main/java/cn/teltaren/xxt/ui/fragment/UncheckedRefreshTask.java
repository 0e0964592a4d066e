/*
 * Runnable wrapper around refreshData, so the reload can be posted to run later on a Handler.
 */
package cn.teltaren.xxt.ui.fragment;

/**
 * 待审批页面恢复后延时刷新列表。
 */
class UncheckedRefreshTask implements Runnable {

    final TeacherAskLeaveUnCheckedFragment fragment;

    UncheckedRefreshTask(TeacherAskLeaveUnCheckedFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshData();
    }
}
