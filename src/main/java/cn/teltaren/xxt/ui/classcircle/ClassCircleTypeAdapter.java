/*
 * Shows class names as padded text rows, with the selected row in green and all others in black.
 */
package cn.teltaren.xxt.ui.classcircle;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.adapter.BaseListAdapter;
import cn.teltaren.xxt.bean.ClassItem;

import java.util.List;

/**
 * 班级管理左侧的班级列表，选中的班级高亮。
 */
public class ClassCircleTypeAdapter extends BaseListAdapter<ClassItem> {

	private final Context context;
	/**
	 * Starts at 0, so the first class is highlighted until setSelectedPosition is called. Changing
	 * it does not redraw the list by itself.
	 */
	private int selectedPosition;

	public ClassCircleTypeAdapter(Context context, ClassCircleManagerActivity activity) {
		this.context = context;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	public void clear() {
		items.clear();
	}

	public void appendToList(List<ClassItem> classes) {
		items.addAll(classes);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView == null ? new TextView(context) : (TextView) convertView;
		text.setPadding(20, 20, 20, 20);
		text.setText(getItem(position).getName());
		// Both colours are set explicitly, because a recycled view may still carry the colour of
		// the row it showed before.
		text.setTextColor(position == selectedPosition ? Color.GREEN : Color.BLACK);
		return text;
	}
}
