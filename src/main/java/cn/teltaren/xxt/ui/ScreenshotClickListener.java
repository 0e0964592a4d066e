/*
 * Holds one screenshot's position and the full list of addresses, so the viewer opens at that
 * picture. Any activity other than ZheJiangFoundDetailActivity is cast to
 * GuangdongFoundDetailActivity, so only those two may create this listener.
 */
package cn.teltaren.xxt.ui;

import android.view.View;

/**
 * 应用详情页截图点击：打开第 index 张截图的浏览页。
 */
class ScreenshotClickListener implements View.OnClickListener {
	private final XXTBaseActivity activity;
	private final int index;
	private final String[] urls;

	ScreenshotClickListener(XXTBaseActivity activity, int index, String[] urls) {
		this.activity = activity;
		this.index = index;
		this.urls = urls;
	}

	@Override
	public void onClick(View v) {
		if (activity instanceof ZheJiangFoundDetailActivity) {
			((ZheJiangFoundDetailActivity) activity).openScreenshotViewer(index, urls);
		} else {
			((GuangdongFoundDetailActivity) activity).openImageViewer(index, urls);
		}
	}
}
