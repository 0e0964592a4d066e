/*
 * Binds a list of class groups to rows that show each group's name over its latest message text.
 * The adapter keeps the caller's list by reference, so changes to that list appear after
 * notifyDataSetChanged. Each row's tag is a ViewHolder that holds the cached text views and the
 * bean last bound to it, so a click handler can read the bean straight from the clicked row.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

/**
 * 班群列表：每行一个群（gropuId、groupName）与其最新一条消息；行的 tag 为 {@link ViewHolder}。
 */
public class GroupListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * Shared with the caller; it is not copied.
	 */
	private List<SendGroupsMsgBean> groups;

	public GroupListAdapter(Context context, List<SendGroupsMsgBean> groups) {
		this.inflater = LayoutInflater.from(context);
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public SendGroupsMsgBean getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a newly inflated row looks up its views; a recycled row reuses the holder stored in
		// its tag, which skips the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_list_item_layout1, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.msg_list_textview_title);
			holder.content = (TextView) convertView.findViewById(R.id.msg_list_textview_content);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Stored on every bind, because a recycled row would otherwise still report the bean from
		// its previous position.
		holder.item = getItem(position);
		holder.title.setText(holder.item.getGroupName());
		holder.content.setText(holder.item.getContent());
		return convertView;
	}

	/**
	 * Public so that code outside the adapter can cast a row's tag to it and call getItem.
	 */
	public static class ViewHolder {
		TextView title;
		TextView content;
		SendGroupsMsgBean item;

		public SendGroupsMsgBean getItem() {
			return item;
		}
	}
}
