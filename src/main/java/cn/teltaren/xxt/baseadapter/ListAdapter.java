/*
 * Generic list adapter that keeps its rows in a public list, hands view-holder creation to
 * subclasses through getViewHolder, and reports the list size as the data count.
 */
package cn.teltaren.xxt.baseadapter;

import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class ListAdapter<T> extends BaseListAdapter {
    public ArrayList<T> mDataList;

    @Override
    protected BasePullViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType) {
        return getViewHolder(parent, viewType);
    }

    protected abstract BasePullViewHolder getViewHolder(ViewGroup parent, int viewType);

    @Override
    protected int getDataCount() {
        // A null list counts as zero rows.
        return mDataList != null ? mDataList.size() : 0;
    }
}
