/*
 * Shows recommended products with a name, introduction and icon. Two per-row buttons are driven by
 * flags. When showOrder is 1, a subscribe button either opens a payment-confirmation dialog
 * (payMethod 2) or builds a Product and opens the business-opening screen. When showTrial is 1, a
 * trial button asks the view model for an action result. A row tap opens product details, except
 * for one user id, which goes to the login screen instead. shopList and viewModel are
 * package-private so RecommendClickListener can reach them from the dialog.
 */
package cn.teltaren.shop.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;

import cn.teltaren.shop.OpenBusinessActivity;
import cn.teltaren.shop.ProductDetailsActivityNew;
import cn.teltaren.shop.model.Product;
import cn.teltaren.shop.model.ShopRecommend;
import cn.teltaren.shop.viewmodel.ShopViewModel;
import cn.teltaren.ssp.base.ItemClickAdapter;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class ShopRecommendAdapter extends ItemClickAdapter {
    private Context context;
    /**
     * Null until refresh is called. RecommendClickListener reads it directly.
     */
    List<ShopRecommend> shopList;
    ShopViewModel viewModel;


    public ShopRecommendAdapter(ShopViewModel viewModel,Context context) {
        this.viewModel = viewModel;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return shopList == null ? 0 : shopList.size();
    }

    public void refresh(List<ShopRecommend> shopList) {
        this.shopList = shopList;
        notifyDataSetChanged();
    }


        @SuppressLint("ResourceAsColor")
        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, @SuppressLint("RecyclerView") final int position) {
           holder.setText(R.id.product_name,shopList.get(position).getProductName());
           holder.setText(R.id.product_desc,shopList.get(position).getProductIntroduction());

            holder.setImageView(R.id.product_icon,shopList.get(position).getProductImage());
            // Both branches set the subscribe button's visibility, so recycled rows do not keep a
            // stale state.
            if (shopList.get(position).getShowOrder() == 1) {
                // Read at bind time and captured by the click lambda.
                int payMethod = shopList.get(position).getPayMethod();
                holder.getView(R.id.subscribe).setVisibility(View.VISIBLE);
                holder.getView(R.id.subscribe).setOnClickListener(view ->{
                    if (payMethod == 2) {

                        // The context is cast to Activity here, so the constructor must receive an
                        // Activity for this path. The confirm button gets a RecommendClickListener
                        // for this row.
                        DialogHelper.showUpdateDialog(1, (Activity) context, "提示",
                                context.getResources().getString(R.string.pay_description),
                                "确定", new RecommendClickListener(this, position), "取消");
                    }  else {
                        // Builds a Product from the recommendation row. Fields with no source get
                        // an empty string or 0. It is sent as a one-element list under
                        // java_bean_list.
                        Product product = new Product();
                        product.setCpId(shopList.get(position).getProductId());
                        product.setOrderUrl(shopList.get(position).getOrderUrl());
                        product.setCpPrice(shopList.get(position).getCpPrice());
                        product.setCpTitle(shopList.get(position).getProductName());
                        product.setCpImageUrl(shopList.get(position).getProductImage());
                        product.setCpContent(shopList.get(position).getProductIntroduction());
                        product.setPaymentMethod(shopList.get(position).getPayMethod());
                        product.setHotLine("");
                        product.setCpExpire(0);
                        product.setUsersNumber(shopList.get(position).getUsersNumber());
                        product.setCpFeeDescription("");
                        product.setAccessSetEnable(0);
                        ArrayList<Product> productList = new ArrayList<>();
                        productList.add(product);
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("java_bean_list", productList);
                        IntentHelper.startActivityWithBundleFromContext(context, OpenBusinessActivity.class, bundle);
                    }
                });
            } else {
                holder.getView(R.id.subscribe).setVisibility(View.GONE);
            }
            // 体验
            if (shopList.get(position).getShowTrial() == 1) {
                holder.getView(R.id.experience).setVisibility(View.VISIBLE);
                // Passes the row's product id with a fixed second argument of 1.
                holder.getView(R.id.experience).setOnClickListener(view -> viewModel.loadActionResult(shopList.get(position).getProductId(), 1));
            } else {
                holder.getView(R.id.experience).setVisibility(View.GONE);
            }
        // Unlike the two buttons, this listener is attached on every bind regardless of the flags.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A role whose user id equals 112 is routed to the login screen instead of the
                // details screen.
                if (BaseApplication.getRole().getUserId() == 112) {
                    ActivityNavigator.startActivityFromContext(context, ActivityNames.newsLoginActivity);
                } else {
                    // The intent is built from the row's view context and started with the
                    // adapter's context, carrying the product id under productId.
                    Intent intent = new Intent(holder.itemView.getContext(), ProductDetailsActivityNew.class);
                    intent.putExtra("productId", shopList.get(position).getProductId());
                    context.startActivity(intent);
                }
            }});

        }



    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, whatever the view type.
        return  new BaseViewHolder(R.layout.item_recommend_product,parent);
    }

}
