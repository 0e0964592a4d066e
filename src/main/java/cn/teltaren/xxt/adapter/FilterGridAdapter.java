/*
 * Shows filter options as TextViews whose selected state follows each FilterItem's flag, so a
 * state-list drawable or color on the view can mark the chosen option.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 学习页筛选条件（学段、学科、内容）的选项
 */
public class FilterGridAdapter extends BaseAdapter {
	private Context context;
	private List<FilterItem> items;

	public FilterGridAdapter(Context context, List<FilterItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = convertView == null ? new TextView(context) : (TextView) convertView;
		FilterItem item = items.get(position);
		textView.setText(item.name);
		// Selection is read from the item on each bind and the view keeps none of its own. To
		// change it, set selected on the FilterItem and notify the adapter.
		textView.setSelected(item.selected);
		return textView;
	}

	/** 一个选项：是否选中、名称、编号 */
	public static class FilterItem {
		public boolean selected;
		public String name;
		/**
		 * Carried for the caller to read. This adapter never shows it.
		 */
		public int id;

		public FilterItem(boolean selected, String name, int id) {
			this.selected = selected;
			this.name = name;
			this.id = id;
		}
	}
}
