/*
 * Row and inner-view click callbacks; Product here is the xxt bean class, not the shop.model one.
 */
package cn.teltaren.shop.listener;

import android.view.View;

import cn.teltaren.xxt.bean.Product;

public interface OnProductItemClickListener {

    /* item点击 */
    void onItemClick(int position, Product product);

    void onItemViewClick(View view, int position, Product product);
}
