/*
 * Opens the tapped carousel ad of the education info page in the browser.
 */
package cn.teltaren.xxt.ui.fragment;

import com.gc.flashview.FlashView;

import cn.teltaren.xxt.bean.GuangGaoBean;

/** 点轮播广告打开广告页面。 */
class FlashPageClickListener implements FlashView.OnPageClickListener {

	private final EducationInfoFragment fragment;

	FlashPageClickListener(EducationInfoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageClick(int position) {
		// position indexes fragment.adList directly, so the list must match the carousel pages in
		// order.
		GuangGaoBean ad = fragment.adList.get(position);
		// The third argument is an empty string, and the ad title goes last.
		fragment.openBrowser(ad.getAdUrl(), ad.getAdImage(), "", ad.getAdTitle());
	}
}
