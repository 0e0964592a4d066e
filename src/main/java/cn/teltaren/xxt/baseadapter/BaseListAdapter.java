/*
 * Shifts data positions by one when a header is present. The header takes position 0 and its own
 * view type, and every later adapter position maps to that position minus one in the subclass's
 * data. A click listener is attached once per created holder and reads the position at click time.
 */
package cn.teltaren.xxt.baseadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * RecyclerView 适配器基类：可带一个头部 View（占第 0 位），其余行由子类给出。
 * 子类提供数据行数 getDataCount()、行类型 getDataViewType() 和 onCreateNormalViewHolder()；
 * 绑定时把适配器位置交给 BasePullViewHolder.onBindViewHolder。
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<BasePullViewHolder> {

	/** 头部行的类型，和子类的行类型错开。 */
	private static final int VIEW_TYPE_HEADER = Integer.MIN_VALUE;

	private View mHeaderView;

	protected abstract int getDataCount();

	protected abstract BasePullViewHolder onCreateNormalViewHolder(ViewGroup parent, int viewType);

	/** 数据行（不含头部）的类型，默认都是 0。 */
	protected int getDataViewType(int position) {
		return 0;
	}

	/** 设置头部 View；传 null 去掉头部。 */
	public void setHeaderView(View headerView) {
		mHeaderView = headerView;
		// Both the item count and the view types change with the header, so the whole list is
		// refreshed.
		notifyDataSetChanged();
	}

	public boolean hasHeaderView() {
		return mHeaderView != null;
	}

	@Override
	public int getItemCount() {
		// For example, 3 data rows with a header give 4 items; without a header, 3.
		return getDataCount() + (hasHeaderView() ? 1 : 0);
	}

	@Override
	public int getItemViewType(int position) {
		if (hasHeaderView()) {
			// With a header, position 2 asks getDataViewType(1). Subclass types must never equal
			// Integer.MIN_VALUE, or those rows would be built as headers.
			return position == 0 ? VIEW_TYPE_HEADER : getDataViewType(position - 1);
		}
		return getDataViewType(position);
	}

	@Override
	public BasePullViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == VIEW_TYPE_HEADER) {
			// The header holder gets no click listener because this returns first.
			return new HeaderViewHolder(mHeaderView);
		}
		final BasePullViewHolder holder = onCreateNormalViewHolder(parent, viewType);
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// getAdapterPosition is read when clicked, so it reflects moves since binding and
				// includes the header offset. RecyclerView reports NO_POSITION (-1) when the
				// holder has no current position.
				holder.onItemClick(v, holder.getAdapterPosition());
			}
		});
		return holder;
	}

	@Override
	public void onBindViewHolder(BasePullViewHolder holder, int position) {
		// Passes the raw adapter position. With a header, the first data row arrives as 1, and
		// holders must subtract the offset themselves.
		holder.onBindViewHolder(holder, position);
	}

	private static class HeaderViewHolder extends BasePullViewHolder {

		HeaderViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		public void onBindViewHolder(BasePullViewHolder holder, int position) {
		}

		@Override
		public void onItemClick(View view, int position) {
		}
	}
}
