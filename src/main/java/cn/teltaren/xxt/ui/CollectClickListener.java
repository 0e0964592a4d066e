/*
 * Parses the activity's accountId as an int for addFavorite; a non-numeric id throws
 * NumberFormatException.
 */
package cn.teltaren.xxt.ui;

import android.view.View;

/**
 * 公众号消息详情页菜单“收藏话题”：收藏本条消息。
 */
class CollectClickListener implements View.OnClickListener {
	private final PublicAccountMessDetailsActivity activity;

	CollectClickListener(PublicAccountMessDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.addFavorite(Integer.parseInt(activity.accountId));
	}
}
