/*
 * Loads every link inside the same WebView; returning true tells WebView the navigation is handled
 * here.
 */
package cn.teltaren.xxt.ui.thepublic;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 公众号网页里的链接在本页打开。 */
class PublicWebViewClient extends WebViewClient {

	final WebViewActivity activity;

	PublicWebViewClient(WebViewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	}
}
