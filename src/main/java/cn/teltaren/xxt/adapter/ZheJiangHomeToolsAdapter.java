/*
 * Builds the home tool picker rows from parallel lists of drawable and string ids and marks each
 * tool selected when its drawable id is in the selected list. The rows are built once as maps, so
 * later changes to the passed lists do not show. getItem(position, fieldCount) maps a
 * pull-to-refresh list position, shifted by one header row, back to a row.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 首页工具选择列表：每行一个工具（图标、名称）和是否选中；行数据为 imageId、strId、isSelected。
 */
public class ZheJiangHomeToolsAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Each map holds "imageId" and "strId" as Integer and "isSelected" as Boolean; getView casts
	 * them back to those types.
	 */
	private List<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();

	public ZheJiangHomeToolsAdapter(Context context, List<Integer> drawableIds, List<Integer> stringIds,
			List<Integer> selectedImageIds, List<Integer> selectedStringIds) {
		this.context = context;
		// Stops at the shorter list, so 5 drawables and 4 strings give 4 rows.
		for (int i = 0; i < drawableIds.size() && i < stringIds.size(); i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("imageId", drawableIds.get(i));
			map.put("strId", stringIds.get(i));
			// contains uses Integer.equals, so ids match by value; selection is judged by drawable
			// id only.
			map.put("isSelected", selectedImageIds.contains(drawableIds.get(i)));
			items.add(map);
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * 下拉刷新列表中第 position 行（含一个刷新头部）的数据；fieldCount 为行数据的项数（3）。
	 */
	public Object getItem(int position, int fieldCount) {
		// Subtracts one for the header: position 1 gives the first row, and position 0 throws
		// IndexOutOfBoundsException.
		return items.get(position - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_zhejiang_tools_menu_item, parent, false);
		}
		HashMap<String, Object> map = items.get(position);
		((ImageView) convertView.findViewById(R.id.home_zhejiang_tools_menu_item_image_id))
				.setImageResource((Integer) map.get("imageId"));
		((TextView) convertView.findViewById(R.id.home_zhejiang_tools_menu_item_text_id))
				.setText((Integer) map.get("strId"));
		((ImageView) convertView.findViewById(R.id.home_zhejiang_tools_menu_item_isselected_layout_id))
				.setImageResource((Boolean) map.get("isSelected") ? R.drawable.is_checked_yes_icon
						: R.drawable.is_checked_no_icon);
		return convertView;
	}
}
