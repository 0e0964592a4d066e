/*
 * Lets callers plug cell layout and data binding into PageRecyclerView.ItemAdapter.
 */
package cn.teltaren.xxt.ui.vp;

import cn.teltaren.ssp.base.BaseViewHolder;

/**
 * 分页网格的每一格：格子的布局，以及把第 position 项的数据绑定到格子上。
 */
public interface AdapterProxy {

    int getItemRes();

    void onBandViewData(PageRecyclerView.ItemAdapter adapter, BaseViewHolder holder, int position);
}
