/*
 * Updates views on the detail activity directly. An error hides both the progress bar and the web
 * view and shows the empty image. A finished page only hides the progress bar, so it never undoes
 * an error state.
 */
package cn.teltaren.xxt.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 公众号消息详情页的网页：载完隐藏进度条，载入失败显示空图。
 */
class PageWebViewClient extends WebViewClient {
	private final PublicAccountMessDetailsActivity activity;

	PageWebViewClient(PublicAccountMessDetailsActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		activity.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.progressBar.setVisibility(View.GONE);
		activity.webView.setVisibility(View.GONE);
		activity.emptyImage.setVisibility(View.VISIBLE);
	}
}
