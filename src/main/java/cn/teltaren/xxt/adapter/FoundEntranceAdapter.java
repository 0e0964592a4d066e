/*
 * ArrayAdapter holds the entry list and supplies getCount and getItem. getView is overridden to
 * fill the icon, name and count views of found_entrance_item instead of the default text row.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.ui.study.FoundEntryItem;

import java.util.List;

/**
 * 发现入口列表（圈子、学习、关注……）：图标、名称，有未读时显示未读数。
 */
public class FoundEntranceAdapter extends ArrayAdapter<FoundEntryItem> {

	public FoundEntranceAdapter(Context context, List<FoundEntryItem> entries) {
		super(context, R.layout.found_entrance_item, entries);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.found_entrance_item, parent, false);
		}
		FoundEntryItem item = getItem(position);
		((ImageView) convertView.findViewById(R.id.found_entrance_item_icon)).setImageResource(item.getIconId());
		((TextView) convertView.findViewById(R.id.found_entrance_item_name)).setText(item.getName());
		TextView count = (TextView) convertView.findViewById(R.id.found_entrance_item_count);
		// The text is set before the visibility, and the badge is hidden for a count of zero or
		// less. A recycled row therefore never shows a stale number.
		count.setText(String.valueOf(item.getNewMsgCount()));
		count.setVisibility(item.getNewMsgCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
