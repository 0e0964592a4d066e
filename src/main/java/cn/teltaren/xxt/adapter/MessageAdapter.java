/*
 * Shows one row per conversation with the contact name, the latest content and its time. The list
 * passed in is stored directly in the base class; setData swaps it through setItems.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 广东版消息首页的会话行：对方（群或联系人）名、最新一条的内容与时间。
 */
public class MessageAdapter extends BaseListAdapter<SendGroupsMsgBean> {
	private LayoutInflater inflater;
	/**
	 * One formatter shared by every row, e.g. a time of 15 March 08:30 shows as "03-15 08:30".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);

	public MessageAdapter(Context context, ArrayList<SendGroupsMsgBean> messages, Handler handler, Role role) {
		this.inflater = LayoutInflater.from(context);
		// Stores the caller's list without copying it.
		this.items = messages;
	}

	public void setData(ArrayList<SendGroupsMsgBean> messages) {
		setItems(messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.msg_list_item_layout1, parent, false);
		}
		SendGroupsMsgBean msg = getItem(position);
		((TextView) convertView.findViewById(R.id.msg_list_textview_title)).setText(msg.getContactName());
		((TextView) convertView.findViewById(R.id.msg_list_textview_content)).setText(msg.getContent());
		((TextView) convertView.findViewById(R.id.msg_list_textview_time)).setText(format.format(new Date(msg.getDt())));
		return convertView;
	}
}
