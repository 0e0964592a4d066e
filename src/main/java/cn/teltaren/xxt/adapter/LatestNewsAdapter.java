/*
 * Serves the latest topics list with the same rows as CampusNewsAdapter2; both constructors just
 * pass their arguments to it.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;

import cn.teltaren.xxt.bean.CampusNews;

import java.util.List;

/**
 * 兴趣圈子的最新话题：行与 {@link CampusNewsAdapter2} 相同。
 */
public class LatestNewsAdapter extends CampusNewsAdapter2 {

	public LatestNewsAdapter(Context context, List<CampusNews> news, int style) {
		super(context, news, style);
	}

	public LatestNewsAdapter(Context context, List<CampusNews> news) {
		super(context, news);
	}
}
