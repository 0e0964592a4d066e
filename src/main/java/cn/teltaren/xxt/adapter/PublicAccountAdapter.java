/*
 * Lists public accounts from string maps, showing name, latest content, time and an unread count.
 * setData only swaps the list reference, so the caller must call notifyDataSetChanged afterwards.
 * The time value is shown exactly as stored, without formatting.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.R;

import java.util.List;
import java.util.Map;

/** 公众号会话列表：每行的 name、context（最新内容）、time、unreadcount（未读条数，0 不显示）。 */
public class PublicAccountAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private List<Map<String, String>> data;

	public PublicAccountAdapter(Context context, List<Map<String, String>> data) {
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}

	public void setData(List<Map<String, String>> data) {
		// Replaces the reference without a redraw.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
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
		Map<String, String> row = data.get(position);
		String unread = row.get("unreadcount");
		((TextView) convertView.findViewById(R.id.public_account_message_title))
				.setText("0".equals(unread) ? row.get("name") : row.get("name") + "（" + unread + "）");
		((TextView) convertView.findViewById(R.id.public_account_message_content)).setText(row.get("context"));
		((TextView) convertView.findViewById(R.id.public_account_message_date)).setText(row.get("time"));
		return convertView;
	}
}
