/*
 * Binds each URL string in its list to the icon view of a small item layout, loading it as a
 * rounded image; RecommendCpAdapter fills it with a card's icon URLs.
 */
package cn.teltaren.xxt.ui.adapter;

import android.support.annotation.NonNull;
import android.widget.ImageView;

import app.image.ImageLoader2;

import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.BaseListAdapter2;

import cn.teltaren.xxt.R;

public class IconCpAdapter extends BaseListAdapter2<String> {



    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        String url = dList.get(position);
        ImageView imageView = (ImageView) holder.getView(R.id.iv_icon);
        ImageLoader2.loadRoundedImage(mContext, url, imageView, 20);
    }

    @Override
    protected int getItemLayout(int viewType) {
        return R.layout.recycler_item_icon;
    }

}
