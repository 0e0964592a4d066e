/*
 * Fills group chat rows and keeps on each row a holder pointing at the bound bean, so click
 * handling reads the group id and title of the chat the row shows now. The time and unread count
 * arrive as text. The time is parsed as a long, and the count is shown as given and compared as a
 * string.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.GroupNewChatListBean;

import java.util.List;

/**
 * 群聊列表的行：群名、最新一条、时间与未读数；每行的 tag 是带着群 id 和群名的 {@link GroupChatViewHolder}。
 */
public class GroupChatAdapter extends BaseAdapter {

	private final Context context;
	private final List<GroupNewChatListBean> chats;

	public GroupChatAdapter(Context context, List<GroupNewChatListBean> chats) {
		this.context = context;
		this.chats = chats;
	}

	@Override
	public int getCount() {
		return chats.size();
	}

	@Override
	public Object getItem(int position) {
		return chats.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.msg_list_item_layout1, parent, false);
			// The holder carries only the bean, and the bean is swapped on every bind.
			convertView.setTag(new GroupChatViewHolder());
		}
		GroupNewChatListBean chat = chats.get(position);
		GroupChatViewHolder holder = (GroupChatViewHolder) convertView.getTag();
		// For the time view below, a null dt shows blank. Otherwise dt is parsed as a long, and
		// non-numeric text throws NumberFormatException.
		holder.chat = chat;
		((TextView) convertView.findViewById(R.id.msg_list_textview_title)).setText(chat.getTitle());
		((TextView) convertView.findViewById(R.id.msg_list_textview_content)).setText(chat.getNewcontent());
		((TextView) convertView.findViewById(R.id.msg_list_textview_time))
				.setText(chat.getDt() == null ? "" : DateUtil.getStandardFormatTime(Long.parseLong(chat.getDt())));
		TextView unread = (TextView) convertView.findViewById(R.id.msg_list_textview_newmsg_number);
		// The count is shown as written. The badge hides only for null or exactly "0", so "3"
		// shows and other text such as "00" is shown unchanged.
		unread.setText(chat.getCount());
		unread.setVisibility(chat.getCount() == null || "0".equals(chat.getCount()) ? View.GONE : View.VISIBLE);
		return convertView;
	}

	public static class GroupChatViewHolder {
		GroupNewChatListBean chat;

		public String getGroupId() {
			return chat.getGroupId();
		}

		public String getGroupName() {
			return chat.getTitle();
		}
	}
}
