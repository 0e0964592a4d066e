/*
 * Lists public account categories by name and marks the row at currentSelect as selected. The
 * highlight comes from the TextView's selected state, so the layout's selector decides how it
 * looks.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.PublicCountTypeList;

import java.util.List;

/** 公众号类别列表；选中的一项标为已选。 */
public class TypeListAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<PublicCountTypeList> types;
	/**
	 * Defaults to 0, so the first category is marked until setCurrentSelect is called.
	 */
	private int currentSelect;

	public TypeListAdapter(Context context, List<PublicCountTypeList> types) {
		this.inflater = LayoutInflater.from(context);
		this.types = types;
	}

	/**
	 * Does not redraw by itself; call notifyDataSetChanged afterwards to move the highlight.
	 */
	public void setCurrentSelect(int position) {
		currentSelect = position;
	}

	@Override
	public int getCount() {
		return types.size();
	}

	@Override
	public Object getItem(int position) {
		return types.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_account_type_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.public_account_type_name);
		name.setText(types.get(position).getName());
		// Set on every bind so a recycled row loses a stale highlight; a position outside the list
		// marks nothing.
		name.setSelected(position == currentSelect);
		return convertView;
	}
}
