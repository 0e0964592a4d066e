/*
 * Binds news posts as rows of author, text, time and like and comment counts, using the caller's
 * list as data. style only decides whether pinned posts get a prefix. The time prefers the
 * millisecond dt field, shown in relative form, and otherwise keeps the publishTime string.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.CampusNews;

import java.util.List;

/**
 * 动态列表的行：发表人、内容、时间、赞数和评论数。style 为 2 时（cn.teltaren.xxt）标出置顶。
 * 持有调用方的列表，调用方改动列表后 notifyDataSetChanged。
 */
public class CampusNewsAdapter2 extends BaseListAdapter<CampusNews> {

	private final Context context;
	private final int style;
	/** 所在圈子是否已关注（兴趣圈子话题列表） */
	private int following;

	public CampusNewsAdapter2(Context context, List<CampusNews> news, int style) {
		this.context = context;
		this.style = style;
		this.items = news;
	}

	public CampusNewsAdapter2(Context context, List<CampusNews> news) {
		// Defaults to style 1, under which pinned posts get no marker.
		this(context, news, 1);
	}

	public void setFollowing(int following) {
		this.following = following;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.campus_news_item, parent, false);
		}
		CampusNews news = getItem(position);
		String name = news.getUserName() == null ? "" : news.getUserName();
		// Needs both style 2 and isTop 1; otherwise the name shows as is, with a null name shown
		// as empty.
		if (style == 2 && news.getIsTop() == 1) {
			name = "[置顶] " + name;
		}
		((TextView) convertView.findViewById(R.id.tv_user_name)).setText(name);
		((TextView) convertView.findViewById(R.id.tv_content)).setText(news.getContent());
		String time = news.getPublishTime();
		try {
			// dt is parsed as milliseconds, turned into a date string, then into relative display
			// text. Any runtime failure in that chain leaves time at publishTime.
			time = DateUtil.getDynamicFormateDate(DateUtil.dateToString(DateUtil.getDate(Long.parseLong(news.getDt()))));
		} catch (RuntimeException e) {
			// dt 不是毫秒时间时显示 publishTime
		}
		((TextView) convertView.findViewById(R.id.tv_time)).setText(time);
		((TextView) convertView.findViewById(R.id.tv_counts))
				.setText("赞 " + news.getLikeCount() + "  评论 " + news.getCommentCount());
		return convertView;
	}
}
