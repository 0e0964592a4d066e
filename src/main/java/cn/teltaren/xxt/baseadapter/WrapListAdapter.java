/*
 * Adapter for lists with a single row layout. getViewHolder inflates getItemRes and wraps it in an
 * anonymous BasePullViewHolder whose bind and click calls forward to onBindViewHolderWrap and
 * onItemClick. The view type is captured when the holder is created.
 */
package cn.teltaren.xxt.baseadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 单一行布局的列表适配器：子类给出行布局 getItemRes()，在 onBindViewHolderWrap 中填数据，
 * 在 onItemClick 中处理点击；数据放在 mDataList 中。
 */
public abstract class WrapListAdapter<T> extends ListAdapter<T> {

	public Context mContext;

	public WrapListAdapter(Context context) {
		this.mContext = context;
	}

	/** 换成给定的数据（复制成 ArrayList）并刷新。 */
	public void setDataList(List<T> dataList) {
		// The copy means later edits to the caller's list do not change the rows until setDataList
		// is called again; null is kept as null.
		this.mDataList = dataList == null ? null : new ArrayList<T>(dataList);
		notifyDataSetChanged();
	}

	public abstract int getItemRes();

	public abstract void onBindViewHolderWrap(BasePullViewHolder holder, int position, int viewType);

	public abstract void onItemClick(View v, int position);

	@Override
	protected BasePullViewHolder getViewHolder(ViewGroup parent, final int viewType) {
		View view = LayoutInflater.from(mContext).inflate(getItemRes(), parent, false);
		return new BasePullViewHolder(view) {

			@Override
			public void onBindViewHolder(BasePullViewHolder holder, int position) {
				onBindViewHolderWrap(holder, position, viewType);
			}

			@Override
			public void onItemClick(View v, int position) {
				WrapListAdapter.this.onItemClick(v, position);
			}
		};
	}
}
