/*
 * Shows message history rows with time, a name and content, on the sms_history_item layout.
 * sendType, fixed at construction, decides for every row whether the name is the receiver's or the
 * sender's.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 短信/消息历史的行：时间、收件人（发出的，sendType 1）或发件人（收到的，2），内容。
 */
public class SmsHistoryAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<SendGroupsMsgBean> messages;
	/**
	 * Only the value 1 selects the receiver name; any other value, such as 2, shows the sender
	 * name.
	 */
	private int sendType;
	/**
	 * One formatter serves all rows and gives minute precision in the China locale, for example
	 * 2015-03-08 14:05.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public SmsHistoryAdapter(Context context, List<SendGroupsMsgBean> messages, int sendType) {
		this.inflater = LayoutInflater.from(context);
		this.messages = messages;
		this.sendType = sendType;
	}

	@Override
	public int getCount() {
		// The list must not be null; unlike some sibling adapters there is no null check here.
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
			convertView = inflater.inflate(R.layout.sms_history_item, parent, false);
		}
		// getDt is read as epoch milliseconds, since it is wrapped directly in a Date before
		// formatting.
		SendGroupsMsgBean msg = messages.get(position);
		((TextView) convertView.findViewById(R.id.sms_history_time)).setText(format.format(new Date(msg.getDt())));
		((TextView) convertView.findViewById(R.id.sms_history_name)).setText(sendType == 1 ? msg.getRecevierName() : msg.getSenderName());
		((TextView) convertView.findViewById(R.id.sms_history_content)).setText(msg.getContent());
		return convertView;
	}
}
