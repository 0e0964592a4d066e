/*
 * Base for the adapters built on BaseViewHolder, holding one optional listener that takes a row
 * position; nothing here calls it, so subclasses must.
 */
package cn.teltaren.ssp.base;

import android.support.v7.widget.RecyclerView;

public abstract class ItemClickAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    protected OnItemClickListener mOnItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
