/*
 * Binds message rows given as string maps. The adapter holds one list for its whole life;
 * updateItems refreshes its contents and then redraws. The title takes an unread count in
 * parentheses when it is not "0", and the time field, when present, is epoch milliseconds
 * formatted by DateUtil.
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

import java.util.List;
import java.util.Map;

/**
 * 互动页的消息行：每项为 "name"、"context"，以及可有可无的 "time"（毫秒）与 "unRead"（未读数）。
 */
public class MessageListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * This is the caller's list, so updateItems also changes the caller's contents.
	 */
	private final List<Map<String, String>> items;

	public MessageListAdapter(Context context, List<Map<String, String>> items) {
		this.context = context;
		this.items = items;
	}

	/** 换成给定的行（同一个列表时只刷新） */
	public void updateItems(List<Map<String, String>> newItems) {
		// Clearing first would empty newItems too when it is the same list, so in that case only
		// the redraw runs.
		if (newItems != items) {
			items.clear();
			items.addAll(newItems);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.public_account_message_item, parent, false);
		}
		Map<String, String> item = items.get(position);
		String name = item.get("name");
		String unRead = item.get("unRead");
		// A missing count or "0" leaves the bare name; e.g. name "Class" with unRead "2" shows
		// "Class(2)".
		if (unRead != null && !"0".equals(unRead)) {
			name = name + "(" + unRead + ")";
		}
		((TextView) convertView.findViewById(R.id.public_account_message_title)).setText(name);
		((TextView) convertView.findViewById(R.id.public_account_message_content)).setText(item.get("context"));
		String time = item.get("time");
		((TextView) convertView.findViewById(R.id.public_account_message_date))
				.setText(time == null ? "" : DateUtil.getStandardFormatTime(Long.parseLong(time)));
		return convertView;
	}
}
