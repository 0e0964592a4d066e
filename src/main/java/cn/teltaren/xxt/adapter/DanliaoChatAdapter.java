/*
 * Binds one-to-one chat summaries to rows and keeps a holder on each row. With that holder, click
 * handling can read the contact id and clear the unread badge without going back to the adapter.
 * The holder is refilled on every bind with the current bean, its unread TextView and the context,
 * since markAsRead needs all three. markAsRead updates the database, then the bean, then the
 * badge, so the row reads as cleared when the list is redrawn from the same beans.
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
import cn.teltaren.xxt.bean.DanliaoNewChatListBean;
import cn.teltaren.xxt.db.ChatMessageDao;

import java.util.List;

/**
 * 单聊（留言）列表的行：对方、最新一条、时间与未读数；每行的 tag 是 {@link DanliaoChatViewHolder}。
 */
public class DanliaoChatAdapter extends BaseAdapter {

	private final Context context;
	private final List<DanliaoNewChatListBean> chats;

	public DanliaoChatAdapter(Context context, List<DanliaoNewChatListBean> chats) {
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
			// The holder starts empty here and is filled below on every bind, because a recycled
			// row may have belonged to another chat.
			convertView.setTag(new DanliaoChatViewHolder());
		}
		DanliaoNewChatListBean chat = chats.get(position);
		DanliaoChatViewHolder holder = (DanliaoChatViewHolder) convertView.getTag();
		holder.chat = chat;
		holder.unread = (TextView) convertView.findViewById(R.id.msg_list_textview_newmsg_number);
		holder.context = context;
		((TextView) convertView.findViewById(R.id.msg_list_textview_title)).setText(chat.getName());
		((TextView) convertView.findViewById(R.id.msg_list_textview_content)).setText(chat.getNewcontent());
		((TextView) convertView.findViewById(R.id.msg_list_textview_time)).setText(DateUtil.getStandardFormatTime(chat.getDt()));
		// The number is written even when it is zero. The badge is then hidden, so a recycled row
		// never leaves an old count visible.
		holder.unread.setText(String.valueOf(chat.getCount()));
		holder.unread.setVisibility(chat.getCount() > 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	public static class DanliaoChatViewHolder {
		DanliaoNewChatListBean chat;
		TextView unread;
		Context context;

		public String getContactId() {
			return chat.getUserId();
		}

		/** 把与对方的单聊记为已读，去掉行上的未读数 */
		public void markAsRead() {
			// A failing database update is only logged. The bean count and the badge are still
			// cleared below, so the row shows as read even when storage was not changed.
			try {
				ChatMessageDao.getInstance(context).markMessagesRead("", chat.getUserId(), "0", "", 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Setting 0 on the shared bean makes the next getView for this chat hide the badge
			// too.
			chat.setCount(0);
			unread.setVisibility(View.GONE);
		}
	}
}
