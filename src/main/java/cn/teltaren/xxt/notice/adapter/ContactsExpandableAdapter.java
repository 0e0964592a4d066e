/*
 * Feeds an animated expandable list with one group row per ClassItem and no child rows, so each
 * class shows as a flat, checkable row. Each box's check state comes from ClassItem.isCheckGroup
 * when the row is bound. A tap is forwarded to the hosting ContactsClassActivity's
 * toggleClassItem, and the box is synced to the item again only on the next bind.
 */
package cn.teltaren.xxt.notice.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.ui.notice.ContactsClassActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The classes of the class picker ({@link ContactsClassActivity}): one row a class, checked or not, no members under it.
 */
public class ContactsExpandableAdapter extends AnimatedExpandableListView.AnimatedExpandableListAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private List<ClassItem> items = new ArrayList<ClassItem>();

	/**
	 * The context is used both for inflating and for the instanceof check in the click handler. It
	 * must be the ContactsClassActivity itself for taps to reach toggleClassItem.
	 */
	public ContactsExpandableAdapter(Context context, int formIdentify, Handler handler) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list by reference and redraws. A null list would make getGroupCount
	 * throw.
	 */
	public void setData(List<ClassItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public int getRealChildrenCount(int groupPosition) {
		// Always zero children, so expanding a class shows nothing and no child view is requested.
		return 0;
	}

	@Override
	public ClassItem getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are positions and hasStableIds is false, so ids shift whenever setData changes the
		// order.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_contact_item_msgnotify, parent, false);
		}
		// Final, so the listener below captures the item bound now. A recycled row gets a new
		// listener on every bind, replacing the one for its previous class.
		final ClassItem item = items.get(groupPosition);
		((android.widget.TextView) convertView.findViewById(R.id.groupName_tv)).setText(item.getName());
		// The member count and expand indicator are hidden because groups never have children.
		convertView.findViewById(R.id.groupName_size).setVisibility(View.GONE);
		convertView.findViewById(R.id.expand_group_indicator).setVisibility(View.GONE);
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.group_radioButton);
		checkBox.setChecked(item.isCheckGroup());
		// A click listener rather than a checked-change listener, so the setChecked call above
		// never triggers toggleClassItem.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (context instanceof ContactsClassActivity) {
					((ContactsClassActivity) context).toggleClassItem(item);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getRealChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
}
