/*
 * Shows the slide-out menu rows, one per map, each a single line of the map's "name" value. The
 * list is held as given, so a change to it appears only after the list view redraws its rows.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * 侧滑菜单的行：显示 {@link cn.teltaren.xxt.config.MenuConfig} 各行的 "name"。
 */
public class SettingMenuAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> items;

	public SettingMenuAdapter(Context context, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows rather than failing.
		return items == null ? 0 : items.size();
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
		if (convertView == null) {
			// The framework's simple_list_item_1 layout has a TextView as its root, which is why
			// getView can cast the whole row view to TextView.
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(items.get(position).get("name"));
		return convertView;
	}
}
