/*
 * Opens one web page in a WebView, with JavaScript on, and puts the "miu" extra in the title bar.
 * The back button closes the page.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.teltaren.xxt.R;

/** 网页任务页：在本页的 WebView 中打开 extra "url"，标题为 extra "miu"。 */
public class WebMissionActivity extends Activity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		((TextView) findViewById(R.id.tv_top_title)).setText(getIntent().getStringExtra("miu"));
		findViewById(R.id.btn_back).setOnClickListener(this);
		// The progress bar is hidden at once and nothing here shows it again, so the page loads
		// with no indicator.
		findViewById(R.id.pb).setVisibility(View.GONE);
		WebView webView = (WebView) findViewById(R.id.webView1);
		webView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps links inside this WebView instead of handing them to an
		// outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		// Every click closes the page, but only btn_back is given this listener.
		finish();
	}
}
