/*
 * Keeps the tab row in step with the pager. When a page is selected, the tab with the same index
 * is selected too, and scroll callbacks are ignored.
 */
package cn.teltaren.xxt.ui.cents;

import android.support.v4.view.ViewPager;

/** 成长值规则的三页：翻页时选中对应的标签 */
class CentsPageChangeListener implements ViewPager.OnPageChangeListener {
	private final GDCentsPrincipleActivity activity;

	CentsPageChangeListener(GDCentsPrincipleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Assumes page and tab indexes match one to one.
		activity.selectTab(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
