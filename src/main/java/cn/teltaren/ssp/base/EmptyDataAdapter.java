/*
 * Shows a single placeholder row with a message and an icon above it, for a list that has nothing
 * to show. The text and icon come from the constructor or from setEmptyContent, and
 * onBindViewHolder draws them into the one row.
 */
package cn.teltaren.ssp.base;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/**
 * description: 无数据时显示一条提示的适配器
 *
 * PackageName: cn.teltaren.ssp.base
 */

public class EmptyDataAdapter extends ItemClickAdapter {

    /**
     * desc:提示的内容
     */
    private String text = "暂无数据";

    /**
     * desc:和提示相关的icon  drawable为主的id
     */
    private int iconRes = R.drawable.xiuxi;


    public EmptyDataAdapter(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;
    }
    public EmptyDataAdapter(String text) {
        this.text = text;
    }

    public EmptyDataAdapter(int iconRes) {
        this.iconRes = iconRes;
    }
    public EmptyDataAdapter() {
    }
    public void setEmptyContent(String text, int iconRes) {
        this.text = text;
        this.iconRes = iconRes;

        // Row 0 is the only row, so notifying it makes onBindViewHolder redraw it with the new
        // text and icon.
        notifyItemChanged(0);
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseViewHolder(R.layout.empty_data_layout, parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        TextView textView = holder.getView(R.id.empty_data_textview);
        Drawable drawable = ContextCompat.getDrawable(textView.getContext(), iconRes);
        // setCompoundDrawables draws nothing without bounds, so the drawable's minimum size is
        // used; the top slot puts the icon above the text.
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        textView.setCompoundDrawables(null,drawable,null,null);
        textView.setText(text);
    }
}
