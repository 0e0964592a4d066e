/*
 * Shows an HTML fragment in a WebView by wrapping it in a fixed page whose viewport and style
 * rules fit the content to the screen width.
 */
package app.lib.common.util.web;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 在 WebView 中显示一段 HTML（如商品详情），图片按屏幕宽度缩放。
 */
public class WebContentLoader {

	private static final String HEAD = "<html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\">"
			+ "<style>img{max-width:100%;height:auto;}body{margin:0;padding:0;word-wrap:break-word;}</style>"
			+ "</head><body>";
	private static final String TAIL = "</body></html>";

	private final WebView webView;

	public WebContentLoader(Context context, WebView webView) {
		this.webView = webView;
		WebSettings settings = webView.getSettings();
		settings.setDefaultTextEncodingName("utf-8");
		settings.setLoadWithOverviewMode(true);
		// Wide viewport together with overview mode zooms out so the whole page width fits the
		// view.
		settings.setUseWideViewPort(true);
	}

	public void load(String html) {
		// The fragment is placed unchanged between HEAD and TAIL, so its images pick up the
		// max-width rule.
		webView.loadDataWithBaseURL(null, HEAD + html + TAIL, "text/html", "utf-8", null);
	}
}
