/*
 * Opens the tapped carousel ad of the Zhejiang home page in the in-app browser.
 */
package cn.teltaren.xxt.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import cn.teltaren.xxt.bean.GuangGaoBean;

/**
 * 浙江首页广告轮播：点击一张广告，在应用内浏览器打开它的地址。
 */
class AdItemClickListener implements AdapterView.OnItemClickListener {

	private final ZheJiangHomeFragment fragment;

	AdItemClickListener(ZheJiangHomeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ad is read from the adapter at the tapped position, so the adapter's items must be
		// GuangGaoBean or the cast fails.
		GuangGaoBean ad = (GuangGaoBean) parent.getAdapter().getItem(position);
		// The ad id is passed as a string along with its URL.
		fragment.openBrowser(ad.getAdUrl(), String.valueOf(ad.getId()));
	}
}
