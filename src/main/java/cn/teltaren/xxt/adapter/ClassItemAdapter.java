/*
 * Lists classes as checkboxes and writes each tick straight back to its ClassItem, so the items
 * themselves hold the selection.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import cn.teltaren.xxt.bean.ClassItem;

import java.util.List;

/**
 * 可勾选的班级行：勾选状态存在 ClassItem 的 checkGroup 中。
 */
public class ClassItemAdapter extends BaseListAdapter<ClassItem> {

	private final Context context;

	public ClassItemAdapter(Context context, List<ClassItem> classes) {
		this.context = context;
		this.items = classes;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ClassItem item = getItem(position);
		// A new CheckBox is built on every call and convertView is ignored, so no listener left
		// from another row can fire.
		CheckBox box = new CheckBox(context);
		box.setText(item.getName());
		box.setChecked(item.isCheckGroup());
		// The listener is attached after setChecked, so restoring the state doesn't write back to
		// the item.
		box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				item.CheckGroup(isChecked);
			}
		});
		return box;
	}
}
