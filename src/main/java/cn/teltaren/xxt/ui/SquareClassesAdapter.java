/*
 * Shows each class as a plain text cell and sends every tap to the one shared listener. The tapped
 * view carries its ClassItem as its tag, so a listener can get the class from the view instead of
 * from a position.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.ClassItem;

import java.util.List;

/**
 * 家校圈标题处的班级选择格子：班级名，点击交给 listener。
 */
public class SquareClassesAdapter extends BaseListAdapter<ClassItem> {

	private final Context context;
	private final View.OnClickListener listener;

	public SquareClassesAdapter(Context context, View.OnClickListener listener, List<ClassItem> classes) {
		this.context = context;
		this.listener = listener;
		// The caller's list is stored as given, not copied into a new one.
		this.items = classes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		text.setText(getItem(position).getName());
		// Tag and listener are set on every call, because a recycled convertView still holds the
		// tag of the row it showed before.
		text.setTag(getItem(position));
		text.setOnClickListener(listener);
		return text;
	}
}
