/*
 * Binds weekly recommended themes to a horizontal list of rounded cover images, sized so about two
 * and a half fit across the screen. The width is computed once from the screen size. Every bind
 * applies it along with a fixed 180dp height. Taps go to the inherited item click listener with
 * the row position.
 */
package cn.teltaren.shop.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import app.core.lib.common.screen.AppVersionUtil;
import app.image.ImageLoader2;

import cn.teltaren.shop.model.FoundThemeBean;
import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.ItemClickAdapter;

import cn.teltaren.xxt.R;

import java.util.List;

public class ThemeAdapter extends ItemClickAdapter {

    private List<FoundThemeBean> themes;
    protected Context context;

    public ThemeAdapter(Context context, List<FoundThemeBean> list) {
        this.context = context;
        this.themes = list;
        //默认横向显示2.5个item
        double availableWidth = AppVersionUtil.getScreenWidth(context)-AppVersionUtil.dp2px(context,15)*5;
        double itemWidth = availableWidth/2.5;
        this.itemWidth=(int)itemWidth;
    }



    @Override
    public int getItemCount() {
        // themes must be non-null, both from the constructor and from setThemes.
        return themes.size();
    }

    public void setThemes(List<FoundThemeBean> themes){
        this.themes=themes;
        notifyDataSetChanged();
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so this 0 is
     * overwritten by the constructor's computed width.
     */
    private int itemWidth=0;
    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        FoundThemeBean bean = themes.get(position);
        // Both states are set, so a recycled view does not keep the mark from an earlier row.
        holder.getView(R.id.iv_top_mark).setVisibility(bean.isWeek() ? View.VISIBLE : View.GONE);
        ImageView ivCover = (ImageView) holder.getView(R.id.iv_cover_recommend);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivCover.getLayoutParams();
        layoutParams.width=itemWidth;
        layoutParams.height=AppVersionUtil.dp2px(context,180);
        ivCover.setLayoutParams(layoutParams);
        // Corners are rounded by 15dp, converted to pixels for the loader.
        ImageLoader2.loadRoundedImage(ivCover.getContext(),bean.getThemeImage(),ivCover,AppVersionUtil.dp2px(context,15));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener set, taps do nothing.
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(R.layout.item_a_week_recommend,parent);
    }
}
