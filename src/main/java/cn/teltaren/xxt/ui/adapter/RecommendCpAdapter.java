/*
 * Adapter for recommendation cards whose layout depends on count, the number of cards sharing the
 * screen width. With three or more cards, each card shows a single rounded icon. With fewer, each
 * card holds a horizontal RecyclerView filled by an IconCpAdapter. Tapping a card opens
 * FiveGDevicesActivity with the card's title and category id.
 */
package cn.teltaren.xxt.ui.adapter;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.lib.common.screen.AppVersionUtil;
import app.image.ImageLoader2;
import app.core.lib.common.account.AccountUtil;
import app.ui.dialog.ClickThrottle;
import app.navigation.IntentHelper;

import cn.teltaren.shop.FiveGDevicesActivity;
import cn.teltaren.shop.model.RecommendCp;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.BaseListAdapter2;
import cn.teltaren.xxt.ui.BaseApplication;

import cn.teltaren.xxt.R;

import java.util.Arrays;

public class RecommendCpAdapter extends BaseListAdapter2<RecommendCp> {
    private static final float OFFSET_MARGIN = 8;

    /**
     * Set through setCount before items are bound, because both getItemLayout and the width
     * calculation read it.
     */
    private int count;


    public int getCount() {
        return count;
    }

    @Override
    protected int getItemLayout(int viewType) {
        if (count >= 3) {
            return R.layout.recycler_item_recommend_vertical;
        } else {
            return R.layout.recycler_item_recommend_horizontal;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setCount(int count) {
        this.count = count;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        RecommendCp data = getData(position);
        holder.setText(R.id.title, data.getTitle());
        holder.setText(cn.teltaren.xxt.R.id.content, data.getContent());
        CardView item_root = (CardView) holder.getView(R.id.item_root);
        ViewGroup.LayoutParams lp = item_root.getLayoutParams();
        // Example: on a 1080 px screen where 20dp is 60 px and count is 3, each card is (1080 -
        // 60) / 3 = 340 px wide.
        lp.width = (AppVersionUtil.getScreenWidth(mContext) - AppVersionUtil.dip2px(mContext, 20)) / count;
        item_root.setLayoutParams(lp);
        if (count >= 3) {
            ImageView imageView = (ImageView) holder.getView(R.id.imageView);
            // Only the first icon URL is shown, so the array must hold at least one entry.
            ImageLoader2.loadRoundedImage(mContext, data.getIconUrlList()[0], imageView, 20);
        } else {
            RecyclerView recycler = (RecyclerView) holder.getView(R.id.imageView);
            BaseListAdapter2 imageAdapter = new IconCpAdapter();
            // With two cards only the first icon is shown. Otherwise up to five are shown, so
            // seven URLs give subList(0, 5).
            if (count == 2) {
                imageAdapter.addAll(Arrays.asList(data.getIconUrlList()).subList(0, 1));
            } else {//限制最大显示个数为5个
                String[] iconUrlList = data.getIconUrlList();
                imageAdapter.addAll(Arrays.asList(iconUrlList).subList(0, iconUrlList.length<=5?iconUrlList.length:5));
            }
            recycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
            recycler.setAdapter(imageAdapter);
        }

        holder.itemView.setOnClickListener(v -> {
            // Rapid repeat taps and intercepted accounts return before any bundle is built or
            // activity opened.
            if (ClickThrottle.isRapidClick()) {
                return;
            }
            if (AccountUtil.shouldIntercept(mContext, BaseApplication.getRole().getUserId())) {
                return;
            }
            Bundle bundle = new Bundle();
            bundle.putString("title", data.getTitle());
            bundle.putString("id_java_bean",data.getCategoryId());
            IntentHelper.startActivityWithBundleFromContext(mContext, FiveGDevicesActivity.class, bundle);
        });
    }


}
