/*
 * Lists the products of one order inside an order row, showing image, name, monthly price and a
 * line built from the order's phone and the product's charge description. Tapping any product
 * opens OrderDetailActivity with the whole order in the bundle under java_bean.
 */
package app.order.list.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;

import app.navigation.IntentHelper;

import cn.teltaren.order.model.Order;
import cn.teltaren.order.model.ProductInfo;
import cn.teltaren.order.ui.OrderDetailActivity;
import cn.teltaren.ssp.base.BaseListAdapter2;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

public class ProductAdapter extends BaseListAdapter2<ProductInfo> {

    private BaseActivity activity;
    /**
     * The order that owns these products; it supplies the phone number for every row and is what
     * the detail screen receives.
     */
    Order order;

    public ProductAdapter(BaseActivity activity, Order order) {
        this.order = order;
        this.activity = activity;
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.recycler_item_order_product;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ProductInfo productInfo = dList.get(position);
        holder.setImageView(R.id.picture,productInfo.getImagePath());
        holder.setText(R.id.title, productInfo.getName());
        holder.setText(R.id.tv_cp_price,"¥ " +productInfo.getPrice()+"/月");
        String template = holder.itemView.getContext().getString(R.string.item_order_content, order.getPhone(), productInfo.getChargeDes());
        holder.setText(R.id.content, template);

        // The same order is sent whichever product row is tapped; putParcelable requires Order to
        // be Parcelable.
        holder.itemView.setOnClickListener((v) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("java_bean", this.order);
            IntentHelper.startActivityWithBundle(activity, OrderDetailActivity.class, bundle);
        });


    }
}
