/*
 * Keeps a list of items of type D behind a RecyclerView adapter and tells the RecyclerView which
 * rows changed as items are added, replaced or swapped out. Subclasses pick a layout for each view
 * type, and onCreateViewHolder inflates it into a BaseViewHolder.
 */
package cn.teltaren.ssp.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: base of list adapter
 *
 * PackageName: cn.teltaren.ssp.base
 */

public abstract class BaseListAdapter2<D> extends ItemClickAdapter {

    /**
     * getItemCount reads this list's size, so changes should go through the methods below, which
     * send the matching notification.
     */
    protected List<D> dList;

    protected static final int TYPE_TITLE = 100;
    protected static final int TYPE_CONTENT = 0;

    public BaseListAdapter2() {
        dList = new ArrayList<>();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseListViewHolder = new BaseViewHolder(getItemLayout(viewType), parent);
        // Set each time a holder is created, so it stays null until the first row is created.
        mContext = baseListViewHolder.itemView.getContext();
        return baseListViewHolder;
    }

    @LayoutRes
    protected abstract int getItemLayout(int viewType);

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return dList.size();
    }

    public D getData(int position) {
        return dList.get(position);
    }

    public void add(D data) {
        int count = dList.size();
        dList.add(data);
        // Signals an insert at the old size, which is the index of the new item.
        notifyItemInserted(count);
    }

    public void addAll(List<D> data) {
        int count = dList.size();
        dList.addAll(data);
        // The range starts at the old size: with 3 items and 2 added, rows 3 and 4 are reported as
        // inserted.
        notifyItemRangeInserted(count, data.size());
    }

    public void refresh(int index, D data) {
        dList.set(index, data);
        notifyItemChanged(index);
    }

    public void refreshAll(List<D> data) {
        // The caller's list itself becomes the backing list, so later edits to it change the rows
        // without any notification; a null list makes getItemCount throw.
        dList = data;
        notifyDataSetChanged();
    }

    public List<D> getdList() {
        return dList;
    }
    public Context mContext;
}
