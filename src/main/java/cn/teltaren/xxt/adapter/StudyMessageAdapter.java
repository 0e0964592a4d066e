/*
 * Shows study messages as list rows of creation time, title and content. Each row reuses the
 * SMS-history row layout, which is inflated only when the list hands back no recycled view. The
 * base adapter holds the messages in items, and getItem reads from there.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.xxt.bean.IStudyMessBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 热门话题（每周精选）列表的适配器：每行时间、标题、内容。ShowMsgAndSmsActivity 与 GruopChatMsgActivity
 * 的 istudy 列表用它。
 */
public class StudyMessageAdapter extends BaseListAdapter<IStudyMessBean> {
	private LayoutInflater inflater;
	/**
	 * One formatter per adapter serves every row. new Date reads getDateCreate as epoch
	 * milliseconds, so a row shows, for example, 2020-09-01 08:00 at minute precision.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	public StudyMessageAdapter(Context context, List<IStudyMessBean> messages, ListView listView) {
		this.inflater = LayoutInflater.from(context);
		this.items = messages;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.sms_history_item, parent, false);
		}
		// A recycled row still shows its last message, so all three texts are set again here for
		// every position, not only after a fresh inflate.
		IStudyMessBean msg = getItem(position);
		((TextView) convertView.findViewById(R.id.sms_history_time)).setText(format.format(new Date(msg.getDateCreate())));
		((TextView) convertView.findViewById(R.id.sms_history_name)).setText(msg.getATitle());
		((TextView) convertView.findViewById(R.id.sms_history_content)).setText(msg.getAContent());
		return convertView;
	}
}
