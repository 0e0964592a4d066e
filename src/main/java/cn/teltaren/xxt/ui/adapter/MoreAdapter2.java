/*
 * Grid adapter with five columns that lists app items, optionally preceded by a recently-used
 * section taken from MoreUtil. Positions are virtual: when MoreUtil has entries, position 0 is a
 * header, positions 1 to 5 come from MoreUtil, and later positions are shifted by six into mList.
 * Header-type items span the whole row, while ordinary items take one column. The constructor
 * installs its own GridLayoutManager and attaches the adapter itself, so callers only pass the
 * RecyclerView.
 */
package cn.teltaren.xxt.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import app.image.ImageLoader2;

import cn.teltaren.ssp.base.BaseViewHolder;
import cn.teltaren.ssp.base.BaseListAdapter2;
import cn.teltaren.xxt.bean.ClassManagerAppItem;
import cn.teltaren.xxt.ui.listener.ClassManagementListener;
import cn.teltaren.xxt.ui.util.MoreUtil;

import cn.teltaren.xxt.R;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter2 extends BaseListAdapter2<ClassManagerAppItem> {

    private static final float OFFSET_MARGIN = 8;
    private Context mContext;
    private final GridLayoutManager gridLayoutManager;
    private ClassManagementListener listener;
    private static final int ROW_COUNT = 5;


    private List<ClassManagerAppItem> mList = new ArrayList<>();


    public MoreAdapter2(ClassManagementListener listener, RecyclerView recycler) {
        this.listener = listener;
        this.mContext = recycler.getContext();
        gridLayoutManager = new GridLayoutManager(mContext, ROW_COUNT);
        recycler.setLayoutManager(gridLayoutManager);
        recycler.setAdapter(this);
    }


    @Override
    public int getItemCount() {
        // Six extra slots appear only when MoreUtil is not empty: one header plus five recent
        // items. With 10 items in mList the count is 16.
        int itemCount = mList.size();
        if (!MoreUtil.isEmpty()) {
            itemCount += 6;
        }

        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        ClassManagerAppItem data = getData(position);
        if (data == null) {
            return 0;
        }
        // Null items count as ordinary cells; items with a type of zero or less become full-width
        // headers (view type 100).
        return data.getType() <= 0 ? 100 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every type other than 0 spans all five columns.
                if (getItemViewType(position) == 0) {
                    return 1;
                }
                return ROW_COUNT;
            }
        });
    }

    public void refresh(List<ClassManagerAppItem> lists) {
        mList.clear();
        mList.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public ClassManagerAppItem getData(int postion) {
        if (MoreUtil.isEmpty()) {
            return mList.get(postion);
        }
        if (postion == 0) {
            return new ClassManagerAppItem("最近使用");
        } else if (postion < 6) {
            return MoreUtil.get(postion);
        } else {
            // Undoes the six-slot shift, so position 7 reads mList index 1.
            return mList.get(postion - 6);
        }
    }


    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        ClassManagerAppItem data = getData(position);

        if (getItemViewType(position) == 100) {
            holder.setText(R.id.header,data.getName());
        } else {
            // A null item still occupies a grid cell but is hidden.
            if (data == null) {
                holder.itemView.setVisibility(View.GONE);
            } else {
                holder.itemView.setVisibility(View.VISIBLE);
                holder.setText(cn.teltaren.xxt.R.id.hudongName, data.getName());
                String icon = data.getIcon();
                ImageView imageView = (ImageView) holder.getView(cn.teltaren.xxt.R.id.hudong_icon1);
                ImageLoader2.loadRoundedImage(mContext, icon, imageView, 20);
            }

            holder.itemView.setOnClickListener(v -> {
                // isEmpty is sampled before listener.response, and the refresh choice rests on
                // that earlier value. If the section was empty, the item count can change, so
                // everything is refreshed; otherwise only the five recent cells at positions 1 to
                // 5 are redrawn.
                boolean empty = MoreUtil.isEmpty();
                listener.response(data);
                if (empty) {
                    notifyDataSetChanged();
                } else {
                    notifyItemRangeChanged(1, 5);
                }
            });
        }


    }


    @Override
    protected int getItemLayout(int viewType) {
        if (viewType == 100) {
            return R.layout.widget_pull_to_refresh_section_header;
        }
        return cn.teltaren.xxt.R.layout.hudong_msg_adapter1;
    }

}
