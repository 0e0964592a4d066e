/*
 * Shows product categories as grid items with a name and icon. A tap opens ProductCategoryActivity
 * with the category list and a start index. The entry named "更多" gets a bundled icon and is left
 * out of the list passed on.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.core.lib.common.screen.AppVersionUtil;
import app.image.ImageLoader2;

import cn.teltaren.shop.ProductCategoryActivity;
import cn.teltaren.shop.model.Category;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ItemClickAdapter {

    private List<Category> categories;
    private int itemSize=0;
    private Context context;

    public CategoryAdapter(Context context) {
        this.context = context;
        // Fits five squares across the screen with six 10dp gaps: on a 1080px screen at density 3,
        // 10dp is 30px, so (1080 - 180) / 5 = 180px per icon.
        itemSize = (AppVersionUtil.getScreenWidth(context)- AppVersionUtil.dp2px(context,10)*6)/5;
    }

    @Override
    public int getItemCount() {
        return categories==null?0:categories.size();

    }

    /**
     * The caller's list is kept as is; null makes the grid empty.
     */
    public void refresh(List<Category> categories){
        this.categories=categories;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        holder.setText(R.id.product_name,categories.get(position).getCategoryName());
        holder.setImageView(R.id.imageView,categories.get(position).getIconUrl());

        ImageView imageView = (ImageView) holder.getView(R.id.imageView);
        // The "更多" entry uses a bundled drawable instead of its icon URL; other icons load from
        // the URL with the error image as placeholder and fallback, sized to itemSize.
        if (categories.get(position).getCategoryName().equals("更多")){
            ImageLoader2.loadResourceImage(imageView.getContext(),R.drawable.icon_category_more,imageView,itemSize,itemSize);
        }else {
            ImageLoader2.loadImageSized(imageView.getContext(),categories.get(position).getIconUrl(),imageView,cn.teltaren.xxt.R.drawable.album_error,cn.teltaren.xxt.R.drawable.album_error,itemSize,itemSize);
        }

        holder.itemView.setOnClickListener(v -> {
            Intent intent = new Intent(context, ProductCategoryActivity.class);
            ArrayList<Category> list=new ArrayList<>();
            //去掉"更多"选项
            for (Category category : categories) {
                if (!category.getCategoryName().equals("更多")) {
                    list.add(category);
                }
            }
            //如果浏览"更多"，默认浏览第一项
            if (position!=categories.size()-1){
                intent.putExtra("index",position);
            }else {
                intent.putExtra("index",0);
            }
            intent.putParcelableArrayListExtra("category",list);
            context.startActivity(intent);
        });
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_study_product, parent,false);
        return new BaseViewHolder(view);
    }
}
