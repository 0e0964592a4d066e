/*
 * Shows a grid of tools, each map giving "name" and an "image" drawable resource id stored as a
 * decimal string. Icon and name are bound on the hudong_msg_adapter1 layout; the "type" value is
 * not read here.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import java.util.List;
import java.util.Map;

/**
 * 互动页的小工具表格：每项为 "name"、"type" 与以字符串保存的图片资源 id "image"。
 */
public class ToolGridAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Held as given; the pager subclass passes a subList view here.
	 */
	private final List<Map<String, String>> items;

	public ToolGridAdapter(Context context, List<Map<String, String>> items) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hudong_msg_adapter1, parent, false);
		}
		Map<String, String> item = items.get(position);
		// The id is kept as text so the whole item can be a string map; it is converted back with
		// Integer.parseInt.
		String image = item.get("image");
		// Without an "image" entry the icon is not set, so a recycled cell keeps the previous
		// icon; a non-numeric value throws NumberFormatException.
		if (image != null) {
			((ImageView) convertView.findViewById(R.id.hudong_icon1)).setImageResource(Integer.parseInt(image));
		}
		((TextView) convertView.findViewById(R.id.hudongName)).setText(item.get("name"));
		return convertView;
	}
}
