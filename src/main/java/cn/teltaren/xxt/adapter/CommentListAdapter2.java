/*
 * Fills news comment rows from NewsCommentsItemBean and formats each comment's stored time as
 * yyyy-MM-dd HH:mm with TimeUtils.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.text.time.TimeUtils;

import java.util.ArrayList;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.NewsCommentsItemBean;

/** 新闻评论行：评论人、时间、内容。 */
public class CommentListAdapter2 extends BaseListAdapter<NewsCommentsItemBean> {

	private final LayoutInflater inflater;

	public CommentListAdapter2(Context context, ArrayList<NewsCommentsItemBean> comments) {
		// The inflater is obtained once here and reused for every row.
		inflater = LayoutInflater.from(context);
		items = comments;
	}

	public void clear() {
		clearItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_comment_item, parent, false);
		}
		// getDt is text that must parse as a long. Long.parseLong throws NumberFormatException on
		// null, blank or non-numeric text, and that fails this getView call.
		NewsCommentsItemBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.news_comment_name)).setText(bean.getName());
		((TextView) convertView.findViewById(R.id.news_comment_date)).setText(TimeUtils.formatMillis(Long.parseLong(bean.getDt()), "yyyy-MM-dd HH:mm"));
		((TextView) convertView.findViewById(R.id.news_comment_content)).setText(bean.getContent());
		return convertView;
	}
}
