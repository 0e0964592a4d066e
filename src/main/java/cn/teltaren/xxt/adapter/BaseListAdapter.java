/*
 * Keeps one List as adapter data and implements count, item and id over it, leaving getView to
 * subclasses. Each mutator either edits that list in place or swaps it, then calls
 * notifyDataSetChanged so attached views redraw.
 */
package cn.teltaren.xxt.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 持有一个数据列表的 BaseAdapter，子类只写 getView。
 * 追加、清空、替换列表后都会刷新；追加时复制传入的数据，null 不追加。
 * addItems / appendItems / addData / appendData / addAll 都是追加，clearItems / clearData 都是清空，
 * getItems / getList / getDataList 都返回当前列表（调用方各自用了不同的名字）。
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	/**
	 * Must stay non-null: getCount and the mutators use it without checks. Subclasses that assign
	 * it directly must pass a real list.
	 */
	protected List<T> items = new ArrayList<T>();

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever items are inserted at the front.
		return position;
	}

	public List<T> getItems() {
		return items;
	}

	public List<T> getList() {
		return items;
	}

	public List<T> getDataList() {
		return items;
	}

	/** 换成给定的列表（不复制）；null 视为空列表。 */
	public void setItems(List<T> items) {
		this.items = items == null ? new ArrayList<T>() : items;
		notifyDataSetChanged();
	}

	public void setList(List<T> list) {
		setItems(list);
	}

	public void addItems(List<T> list) {
		if (list != null) {
			items.addAll(list);
		}
		notifyDataSetChanged();
	}

	public void appendItems(List<T> list) {
		addItems(list);
	}

	public void addData(List<T> list) {
		addItems(list);
	}

	public void appendData(List<T> list) {
		addItems(list);
	}

	public void addAll(List<T> list) {
		addItems(list);
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public void clearData() {
		clearItems();
	}

	public void clearAll() {
		clearItems();
	}

	/** 插到列表前面（下拉取到的较新数据）；null 不插。 */
	public void prependItems(List<T> list) {
		if (list != null) {
			// Inserts at index 0 keeping the given order: prepending [a, b] to [c] gives [a, b,
			// c].
			items.addAll(0, list);
		}
		notifyDataSetChanged();
	}

	/** 最后一项，列表为空时返回 null。 */
	public T getLastItem() {
		return items.isEmpty() ? null : items.get(items.size() - 1);
	}
}
