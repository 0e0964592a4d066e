/*
 * Shows public-account messages as rows of title, content and timestamp, over a list fixed at
 * construction. There is no setter, so callers change that list themselves and then call
 * notifyDataSetChanged.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ChatMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** 公众号的消息记录：标题、内容、日期。 */
public class ChatMessageAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<ChatMessage> messages;

	public ChatMessageAdapter(Context context, List<ChatMessage> messages) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// The list must be non-null; there is no null check here.
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.public_account_message_item, parent, false);
		}
		ChatMessage message = messages.get(position);
		((TextView) convertView.findViewById(R.id.public_account_message_title)).setText(message.getTitle());
		((TextView) convertView.findViewById(R.id.public_account_message_content)).setText(message.getContent());
		((TextView) convertView.findViewById(R.id.public_account_message_date))
				.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(message.getDt())));
		return convertView;
	}
}
