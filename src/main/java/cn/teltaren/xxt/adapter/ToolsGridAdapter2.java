/*
 * Shows a grid of tools, each a map with "image" URL, "name" and "ischeck". Unlike the bean-based
 * grid, edit mode and the data can be swapped together through setData, so one adapter can move
 * between viewing and editing.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import cn.teltaren.ssp.util.RequestManager;
import cn.teltaren.xxt.R;

import java.util.List;
import java.util.Map;

/**
 * 功能表格（每项一个 Map：image 图标地址、name 名称、ischeck "1" 为选中）；编辑模式下格子带选中标记。
 */
public class ToolsGridAdapter2 extends BaseAdapter {

	private final Context context;
	private List<Map<String, String>> items;
	/**
	 * Starts false, so the check marks stay hidden until setData turns edit mode on.
	 */
	private boolean editMode;

	public ToolsGridAdapter2(Context context, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Replaces mode and data together but does not notify; the caller must call
	 * notifyDataSetChanged to redraw.
	 */
	public void setData(boolean editMode, List<Map<String, String>> items) {
		this.editMode = editMode;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.tools_grid_item, parent, false);
		}
		Map<String, String> item = items.get(position);
		((NetworkImageView) convertView.findViewById(R.id.tools_grid_item_icon)).setImageUrl(item.get("image"),
				RequestManager.getImageLoader());
		((TextView) convertView.findViewById(R.id.tools_grid_item_name)).setText(item.get("name"));
		ImageView check = (ImageView) convertView.findViewById(R.id.tools_grid_item_check);
		// Visibility is set on every bind, so recycled cells follow the current mode.
		check.setVisibility(editMode ? View.VISIBLE : View.GONE);
		// Only the exact string "1" counts as checked; null or any other value shows the unchecked
		// icon.
		check.setImageResource("1".equals(item.get("ischeck")) ? R.drawable.is_checked_yes_icon : R.drawable.is_checked_no_icon);
		return convertView;
	}
}
