/*
 * Lists homework reminders, each row showing the time as formatted by DateFormatUtil and the
 * message text. The list is handed to the XXTWrapBaseAdapter base through setList, and getItem
 * comes from that base. Rows are reused when the list recycles them, but their views are looked up
 * again on every bind.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.DateFormatUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.SendGroupsMsgBean;

import java.util.List;

/** 作业新提醒列表：每条提醒的时间与内容。 */
public class HomeworkListAdapter extends XXTWrapBaseAdapter<SendGroupsMsgBean> {

	private final LayoutInflater inflater;

	public HomeworkListAdapter(Context context, List<SendGroupsMsgBean> messages) {
		inflater = LayoutInflater.from(context);
		setList(messages);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates only when the list has no row to recycle.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.homework_message_list_item, parent, false);
		}
		SendGroupsMsgBean message = getItem(position);
		((TextView) convertView.findViewById(R.id.homework_dt)).setText(DateFormatUtil.formatTime(message.getDt()));
		((TextView) convertView.findViewById(R.id.homework_formal_content)).setText(message.getContent());
		return convertView;
	}
}
