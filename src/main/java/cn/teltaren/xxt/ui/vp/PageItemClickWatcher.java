/*
 * Callback that receives the page adapter and the tapped view.
 */
package cn.teltaren.xxt.ui.vp;

import android.view.View;

/**
 * 分页网格里某一格被点击（position 为该页内的位置）。
 */
public interface PageItemClickWatcher {

    void onItemClick(PageRecyclerView.ItemAdapter adapter, View view, int position);
}
