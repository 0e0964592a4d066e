/*
 * ViewHolder for one list row that caches child views by id. The first getView for an id calls
 * findViewById and stores the result; later binds reuse it. setText and setImageView cast the
 * cached view and fill it.
 */
package cn.teltaren.xxt.baseadapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.image.ImageLoader2;

/**
 * 列表行的 ViewHolder：子类在 onBindViewHolder 中按位置填数据；点击整行时 BaseListAdapter 回调 onItemClick。
 * 传入的位置是适配器中的位置（有头部时头部占第 0 位）。
 */
public abstract class BasePullViewHolder extends RecyclerView.ViewHolder {

	/**
	 * Keyed by view id. An id missing from the row is stored as null, so the next get misses again
	 * and repeats the lookup.
	 */
	private final SparseArray<View> mViews = new SparseArray<View>();

	public BasePullViewHolder(View itemView) {
		super(itemView);
	}

	public abstract void onBindViewHolder(BasePullViewHolder holder, int position);

	public abstract void onItemClick(View view, int position);

	/** 行内 id 对应的控件（查找一次后缓存）。 */
	public View getView(int id) {
		View view = mViews.get(id);
		if (view == null) {
			view = itemView.findViewById(id);
			mViews.put(id, view);
		}
		return view;
	}

	public void setText(int id, CharSequence text) {
		((TextView) getView(id)).setText(text);
	}

	/** 按地址把图片加载进行内 id 对应的 ImageView。 */
	public void setImageView(int id, String url) {
		// Throws ClassCastException if the id does not belong to an ImageView.
		ImageView iv = (ImageView) getView(id);
		ImageLoader2.loadAlbumImage(iv.getContext(), url, iv);
	}
}
