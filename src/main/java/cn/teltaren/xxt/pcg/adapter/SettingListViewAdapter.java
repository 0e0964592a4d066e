/*
 * Binds ClassParent rows: an optional letter header, the parent's name with the student's name in
 * full-width parentheses, and a check box mirroring isCommitteeman. setItems only swaps the
 * reference, so the caller must trigger the redraw.
 */
package cn.teltaren.xxt.pcg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ClassParent;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置家委的家长列表：首字母栏（showSort 时）、家长姓名（孩子姓名）和是否家委的勾选。
 */
public class SettingListViewAdapter extends BaseAdapter {

	private final Context context;
	private List<ClassParent> items = new ArrayList<ClassParent>();

	public SettingListViewAdapter(Context context) {
		this.context = context;
	}

	public void setItems(List<ClassParent> items) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.pcg_setting_list_item, parent, false);
		}
		ClassParent item = items.get(position);
		TextView sort = (TextView) convertView.findViewById(R.id.tvSort);
		// The header is hidden unless isShowSort is set, so only rows flagged by the caller start
		// a letter group. Its text is set either way.
		sort.setVisibility(item.isShowSort() ? View.VISIBLE : View.GONE);
		sort.setText(item.getContactSort());
		String name = item.getUserName();
		// The student's name is appended only when it is non-empty, e.g. parent "A" with child "B"
		// shows "A（B）".
		if (item.getStuName() != null && item.getStuName().length() > 0) {
			name += "（" + item.getStuName() + "）";
		}
		((TextView) convertView.findViewById(R.id.tvName)).setText(name);
		((CheckBox) convertView.findViewById(R.id.cbCommitteeman)).setChecked(item.getIsCommitteeman() == 1);
		return convertView;
	}
}
