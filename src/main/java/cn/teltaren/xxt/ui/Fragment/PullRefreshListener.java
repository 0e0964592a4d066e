/*
 * Turns a pull-down on the WebView into a new ticket request; the reply reloads the page, and
 * onPageFinished or onReceivedError ends the refresh.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.webkit.WebView;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
    final TeacherSaidFragment fragment;

    PullRefreshListener(TeacherSaidFragment teacherSaidFragment) {
        this.fragment = teacherSaidFragment;
    }

    @Override
    public void onRefresh(PullToRefreshBase<WebView> refreshView) {
        fragment.authenticationRequest();
    }
}
