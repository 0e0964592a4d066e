/*
 * Puts a WebView under the pull-to-refresh base: pull-down is allowed at scroll offset 0, and
 * pull-up once the page's scaled content height is scrolled through.
 */
package cn.teltaren.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;

/**
 * 可下拉刷新的 WebView（网页滚到顶时下拉，滚到底时上拉）。
 */
public class PullToRefreshWebView extends PullToRefreshBase<WebView> {

	public PullToRefreshWebView(Context context) {
		super(context);
	}

	public PullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		WebView webView = new WebView(context, attrs);
		webView.setId(View.generateViewId());
		return webView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		WebView webView = getRefreshableView();
		// getContentHeight is unscaled, so multiplying by the zoom scale gives pixels; for
		// example, 1000 × 1.5 = 1500.
		float exactContentHeight = webView.getContentHeight() * webView.getScale();
		// Flooring drops the fractional pixel so the bottom stays reachable. With 1500 and a 600
		// px view, pull-up is ready from scrollY 900.
		return webView.getScrollY() >= Math.floor(exactContentHeight) - webView.getHeight();
	}
}
