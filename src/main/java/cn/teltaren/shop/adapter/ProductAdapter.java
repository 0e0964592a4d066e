/*
 * Lists products from the base adapter's data list, each with a title, content, usage count,
 * picture and a selection checkbox. Checking or unchecking a product adds it to or removes it from
 * a selection list owned by the caller. A row tap opens the detail screen with the product passed
 * as a parcelable.
 */
package cn.teltaren.shop.adapter;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;

import app.navigation.IntentHelper;

import cn.teltaren.shop.ProductDetailActivity;
import cn.teltaren.shop.model.Product;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.BaseListAdapter2;

import cn.teltaren.xxt.R;

import java.util.ArrayList;

public class ProductAdapter extends BaseListAdapter2<Product> {
    /**
     * The caller's list is mutated in place. Membership checks use Product.equals.
     */
    private ArrayList<Product> selectedProducts;

    public ProductAdapter(ArrayList<Product> selectedProducts) {
        this.selectedProducts = selectedProducts;
    }

    @Override
    protected int getItemLayout(int viewType) {
        // Every row uses this one layout, whatever the view type.
        return R.layout.recycler_item_5g;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        Product product = dList.get(position);
        holder.setText(R.id.title, product.getCpTitle());
        holder.setText(R.id.content, product.getCpContent());
        // The usage count is formatted into the used_count string resource.
        holder.setText(R.id.tv_open_count, holder.itemView.getContext().getString(R.string.used_count, product.getUsersNumber()));
        CheckBox cbFor5G = holder.getView(R.id.cb_5g);
        // The previous listener is cleared before the checked state is restored from the selection,
        // so a recycled checkbox shows this row's state without changing the selection list.
        cbFor5G.setOnCheckedChangeListener(null);
        cbFor5G.setChecked(selectedProducts.contains(product));
        cbFor5G.setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                selectedProducts.add(product);
            } else {
                selectedProducts.remove(product);
            }
        });
        // This view is hidden for every row.
        holder.getView(R.id.iv_start).setVisibility(View.GONE);
        String imageUrl = product.getCpImageUrl();


        holder.setImageView(R.id.picture, imageUrl);
        holder.itemView.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            // The product is sent under the key java_bean, and the start uses the base adapter's
            // context.
            bundle.putParcelable("java_bean", dList.get(position));
            IntentHelper.startActivityWithBundleFromContext(mContext, ProductDetailActivity.class, bundle);
        });
    }
}
