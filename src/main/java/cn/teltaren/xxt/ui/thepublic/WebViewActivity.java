/*
 * Opens the URL of the SendGroupsMsgBean passed as the extra publicBean in a WebView, with its
 * title in the top bar. JavaScript is enabled, and a PublicJsBridge is exposed to page scripts
 * under the name demo. PublicWebViewClient is installed as the WebViewClient, and
 * ProgressChromeClient drives the progress bar. Back first walks the WebView history, and closing
 * the screen by either route returns RESULT_OK.
 */
package cn.teltaren.xxt.ui.thepublic;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import cn.teltaren.xxt.bean.SendGroupsMsgBean;
import cn.teltaren.xxt.view.AlwaysMarqueeTextView;

/**
 * 
* 公众详情 
 */
public class WebViewActivity extends Activity implements OnClickListener{
	WebView webView;
	ProgressBar progressBar;
	private AlwaysMarqueeTextView titleView;
	private ImageView backButton;
	SendGroupsMsgBean publicBean=null;
	Handler handler = new Handler();
	
	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view_activity);
		
		webView=(WebView) findViewById(R.id.webView1);
		
		publicBean=(SendGroupsMsgBean)getIntent().getSerializableExtra("publicBean");
		titleView=(AlwaysMarqueeTextView) findViewById(R.id.tv_top_title);
		
		titleView.setText(publicBean.getTitle());
		
		backButton=(ImageView) findViewById(R.id.btn_back);
		
		backButton.setOnClickListener(this);
		
		progressBar=(ProgressBar) findViewById(R.id.pb);
		
		webView.setWebViewClient(new PublicWebViewClient(this)); 
		webView.setWebChromeClient(new ProgressChromeClient());
		
		WebSettings webSettings = webView.getSettings();   
		webSettings.setJavaScriptEnabled(true);   
		
		// Page scripts reach the bridge as the global object demo, so renaming it breaks any
		// script that calls it.
		webView.addJavascriptInterface(new PublicJsBridge(this), "demo");
		
		webView.loadUrl(publicBean.getUrl());
	}
	
	@Override
	public void onBackPressed() {
		// 网页可后退时先后退，否则关闭页面
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			this.setResult(RESULT_OK);
			finish();
		}
		
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.btn_back){
			this.setResult(RESULT_OK);
			finish();
		}
		
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			// Once loading reaches 100 the bar is hidden, and nothing here makes it visible again,
			// so later page loads show no progress.
			if(newProgress==100){
				progressBar.setVisibility(View.GONE);
			}
			super.onProgressChanged(view, newProgress);
		}
	} 
}
