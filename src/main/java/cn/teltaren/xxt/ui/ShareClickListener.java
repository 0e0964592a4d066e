/*
 * Closes the menu popup first; the shared text is the title, a space and the url, so title News
 * with url u gives News u.
 */
package cn.teltaren.xxt.ui;

import android.view.View;

import app.navigation.IntentHelper;

/**
 * 公众号消息详情页菜单“分享话题”：以文字分享标题和链接。
 */
class ShareClickListener implements View.OnClickListener {
	private final PublicAccountMessDetailsActivity activity;

	ShareClickListener(PublicAccountMessDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.popupWindow.dismiss();
		IntentHelper.shareText(activity, activity.title, activity.title + " " + activity.url, null);
	}
}
