/*
 * Turns a tap on a growth-value centre ad into a login prompt for guests, or into opening the ad's
 * target for users who are logged in.
 */
package cn.teltaren.xxt.ui.cents;

import com.gc.flashview.FlashView;

import java.util.List;

import cn.teltaren.xxt.bean.cents.CentsCenterAndGoldBean;

/** 成长值中心的广告：游客先登录；网址在浏览器里打开，其他的按页面动作打开 */
class AdPageClickListener implements FlashView.OnPageClickListener {
	private final GDCentsMemberActivity activity;
	private final List<CentsCenterAndGoldBean> ads;

	AdPageClickListener(GDCentsMemberActivity activity, List<CentsCenterAndGoldBean> ads) {
		this.activity = activity;
		this.ads = ads;
	}

	@Override
	public void onPageClick(int position) {
		if (!activity.isLoggedInUser()) {
			activity.goToLogin();
			return;
		}
		// position indexes ads directly, so the list must be in the same order as the pages shown.
		CentsCenterAndGoldBean ad = ads.get(position);
		String redirectUrl = ad.getRedirectUrl();
		// A URL starting with "http" (which covers "https" too) opens in the browser, with the
		// title passed twice. Any other non-null value is used as an action name, and null does
		// nothing.
		if (redirectUrl != null && redirectUrl.startsWith("http")) {
			activity.openBrowser(redirectUrl, ad.getImageUrl(), ad.getTitle(), ad.getTitle());
		} else if (redirectUrl != null) {
			activity.startIntentAction(redirectUrl);
		}
	}
}
