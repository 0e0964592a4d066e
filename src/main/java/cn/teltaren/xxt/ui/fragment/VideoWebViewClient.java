/*
 * Switches the education video page between its progress bar, web content and empty image as
 * loading ends or fails.
 */
package cn.teltaren.xxt.ui.fragment;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** 教育视频页：加载完隐藏进度，出错时显示空页图。 */
class VideoWebViewClient extends WebViewClient {

	private final EducationVideoFragment fragment;

	VideoWebViewClient(EducationVideoFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		// Hides the progress bar on every finished load and leaves the WebView's own visibility
		// unchanged.
		fragment.progressBar.setVisibility(View.GONE);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// Hides the WebView and shows the empty image. Nothing in this class makes the WebView
		// visible again, so that is up to the fragment.
		fragment.progressBar.setVisibility(View.GONE);
		fragment.webView.setVisibility(View.GONE);
		fragment.emptyImage.setVisibility(View.VISIBLE);
	}
}
