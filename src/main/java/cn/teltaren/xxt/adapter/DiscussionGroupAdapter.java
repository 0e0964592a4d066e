/*
 * Lists discussion groups by name and stays empty until setList supplies data. setList swaps in
 * the caller's list by reference and notifies the view. Each row keeps a holder whose id is
 * rewritten on every bind, so click handling can read the group id straight from the tapped row's
 * tag.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;

import java.util.ArrayList;
import java.util.List;

/**
 * 群组列表：每行为群名称，行的 tag 为 {@link ViewHolder}（带群 id）。
 */
public class DiscussionGroupAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Starts as an empty list, so getCount is 0 before setList. A null passed to setList would
	 * make getCount throw.
	 */
	private List<ContactsGroups> groups = new ArrayList<ContactsGroups>();

	public DiscussionGroupAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<ContactsGroups> groups) {
		this.groups = groups;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.jx_discussion_group_adapter, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.groupName_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactsGroups group = groups.get(position);
		// id is public and reset on every bind, so it matches the group this row shows.
		holder.id = group.getId();
		holder.name.setText(group.getName());
		return convertView;
	}

	public static class ViewHolder {
		public String id;
		TextView name;
	}
}
