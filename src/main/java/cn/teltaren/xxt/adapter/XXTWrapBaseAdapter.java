/*
 * Provides a list-backed BaseAdapter where subclasses only bind rows in getView. The list is owned
 * here and mutated in place by the append, clear and remove helpers. Callers choose between
 * helpers that notify and ones that leave the refresh to them. The extra notifyDataSetChanged
 * overload can rebind one visible row without rebuilding the whole list.
 */
package cn.teltaren.xxt.adapter;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有一个数据列表的 BaseAdapter：行数、取项由列表给出，子类只写 getView。
 * appendToList / appendToTopList / clear 会刷新列表，clearNoRefresh 和 setList 不刷新。
 */
public abstract class XXTWrapBaseAdapter<T> extends BaseAdapter {

	/**
	 * Starts empty and never becomes null through setList, so the helpers can call list methods
	 * without checks.
	 */
	protected List<T> list = new ArrayList<T>();

	@Override
	public int getCount() {
		// The null check guards a subclass that assigns the protected field directly.
		return list == null ? 0 : list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public List<T> getList() {
		return list;
	}

	/** 直接换成给定的列表（不复制）。 */
	public void setList(List<T> list) {
		// Null becomes a fresh empty list; otherwise later changes through the caller's reference
		// show up here.
		this.list = list == null ? new ArrayList<T>() : list;
	}

	/** 把数据复制追加到末尾；null 不追加。 */
	public void appendToList(List<T> items) {
		if (items != null) {
			// Throws if the list was set to one that cannot be modified, such as a fixed-size
			// list.
			list.addAll(items);
		}
		notifyDataSetChanged();
	}

	public void appendToList(T item) {
		list.add(item);
		notifyDataSetChanged();
	}

	/** 把数据复制插到开头；null 不插入。 */
	public void appendToTopList(List<T> items) {
		if (items != null) {
			// Keeps the given order at the top: inserting [a, b] before [c] gives [a, b, c].
			list.addAll(0, items);
		}
		notifyDataSetChanged();
	}

	/** 第一项，列表为空时返回 null。 */
	public T getFirstItem() {
		return list.isEmpty() ? null : list.get(0);
	}

	/** 最后一项，列表为空时返回 null。 */
	public T getLastItem() {
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void clearNoRefresh() {
		list.clear();
	}

	/** 移除第 position 项，不刷新。 */
	public void remove(int position) {
		// Throws IndexOutOfBoundsException for a position outside the list; call
		// notifyDataSetChanged afterwards.
		list.remove(position);
	}

	/**
	 * single 为 true 时只重绘 listView 中第 position 行（ListView 的位置，含头部），该行不在屏幕上时不重绘；
	 * 为 false 时整表刷新。
	 */
	public void notifyDataSetChanged(boolean single, ListView listView, int position) {
		if (!single) {
			notifyDataSetChanged();
			return;
		}
		// First and last visible positions count header views, which is why the data index below
		// subtracts the header count.
		int first = listView.getFirstVisiblePosition();
		int last = listView.getLastVisiblePosition();
		if (position >= first && position <= last) {
			// With 1 header, first visible 3 and position 5, child index 2 is rebound with data
			// index 4.
			View view = listView.getChildAt(position - first);
			// Binding into the existing child updates it in place; the returned view is not
			// needed.
			getView(position - listView.getHeaderViewsCount(), view, listView);
		}
	}
}
