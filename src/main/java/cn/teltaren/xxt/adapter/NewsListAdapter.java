/*
 * Lists campus news with title, publish date and comment count. The list passed in becomes the
 * base class's item list by reference, and clear empties it through clearItems.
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
import cn.teltaren.xxt.bean.NewsMainItemBean;

/** 校园新闻行：标题、发布日期、评论数。 */
public class NewsListAdapter extends BaseListAdapter<NewsMainItemBean> {

	private final LayoutInflater inflater;

	public NewsListAdapter(Context context, ArrayList<NewsMainItemBean> news) {
		inflater = LayoutInflater.from(context);
		items = news;
	}

	public void clear() {
		clearItems();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_list_item, parent, false);
		}
		NewsMainItemBean bean = getItem(position);
		((TextView) convertView.findViewById(R.id.news_item_title)).setText(bean.getTitle());
		((TextView) convertView.findViewById(R.id.news_item_date)).setText(TimeUtils.formatMillis(Long.parseLong(bean.getDt()), "yyyy-MM-dd"));
		((TextView) convertView.findViewById(R.id.news_item_comments)).setText("评论 " + bean.getComments());
		return convertView;
	}
}
