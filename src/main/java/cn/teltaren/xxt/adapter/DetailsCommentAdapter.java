/*
 * Shows homework comments in the platform two-line row, with the comment text on the first line
 * and its formatted timestamp on the second.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.DateFormatUtil;
import cn.teltaren.xxt.bean.homework.DetailsCommentBean;

/**
 * 作业详情页的评论行：内容和时间。
 */
public class DetailsCommentAdapter extends BaseListAdapter<DetailsCommentBean> {

	private final Context context;

	/**
	 * No list is taken here, so rows appear only after items are supplied through BaseListAdapter.
	 */
	public DetailsCommentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		DetailsCommentBean comment = getItem(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(comment.getContent());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(DateFormatUtil.formatTimestamp(comment.getDt()));
		return convertView;
	}
}
