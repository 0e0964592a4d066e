/*
 * Shows each ClassItem from the given list as one padded TextView with the item's name, and builds
 * a new view only when the list has none to recycle.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.ClassItem;

import java.util.List;

/**
 * 班级名的行。
 */
public class ClassListAdapter extends BaseListAdapter<ClassItem> {

	private final Context context;

	public ClassListAdapter(Context context, List<ClassItem> classes) {
		this.context = context;
		this.items = classes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = (TextView) convertView;
		// A recycled row is a TextView built here earlier and already padded, so padding is set
		// only on creation.
		if (text == null) {
			text = new TextView(context);
			text.setPadding(20, 20, 20, 20);
		}
		text.setText(getItem(position).getName());
		return text;
	}
}
