/*
 * Shows the user's own topics in the same row layout as the campus news list, forwarding both
 * constructors unchanged.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.bean.CampusNews;

import java.util.List;

/**
 * 我的话题：行与 {@link CampusNewsAdapter2} 相同。
 */
public class TopicNewsAdapter extends CampusNewsAdapter2 {

	public TopicNewsAdapter(Context context, List<CampusNews> news, int style) {
		super(context, news, style);
	}

	public TopicNewsAdapter(Context context, List<CampusNews> news) {
		super(context, news);
	}
}
