/*
 * Confirm-button handler for the payment dialog: it closes the current dialog, then asks the
 * adapter's view model to refresh the product of the remembered row.
 */
package cn.teltaren.shop.adapter;

import android.view.View;

import app.ui.dialog.DialogHelper;

class RecommendClickListener implements View.OnClickListener {
    final ShopRecommendAdapter adapter;
    final int position;

    RecommendClickListener(ShopRecommendAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        DialogHelper.dismissCurrent();
        adapter.viewModel.refreshProduct(adapter.shopList.get(position).getProductId());
    }
}
