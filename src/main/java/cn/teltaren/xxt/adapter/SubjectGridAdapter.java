/*
 * Shows a grid of checkable entries, each a map with "id", "name" and "check". A row's CheckBox is
 * ticked only when "check" is exactly "1". The grid reads the maps live, so toggling "check" in a
 * map and then calling notifyDataSetChanged is how a selection change gets shown.
 */
package cn.teltaren.xxt.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import cn.teltaren.xxt.R;

import java.util.List;
import java.util.Map;

/**
 * Grid of subjects (or classes, mode other than 0) as maps of "id", "name" and "check" ("1" when
 * chosen), on the layout of MoreClassAdapter.
 */
public class SubjectGridAdapter extends BaseAdapter {
	private final List<Map<String, String>> list;
	private final Activity mContext;
	private int mode;

	/**
	 * The list is final and held without copying; entries can change but the list object cannot be
	 * replaced.
	 */
	public SubjectGridAdapter(Activity context, List<Map<String, String>> list) {
		this.list = list;
		this.mContext = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout's own root layout parameters are not
			// applied by the grid.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.more_subject_adapter, null);
		}
		CheckBox item = (CheckBox) convertView.findViewById(R.id.more_subject);
		Map<String, String> map = list.get(position);
		// Set on every bind because views are recycled; a missing or other value such as "0" or
		// null leaves the box unticked.
		item.setChecked("1".equals(map.get("check")));
		item.setText(map.get("name"));
		return convertView;
	}
}
