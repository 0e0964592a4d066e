/*
 * Shows the version-log page under URLHelper.ROOT_URL in a title-less WebView and exposes this
 * activity to the page's JavaScript. onCreate must call initViews before initWebView, because
 * initWebView uses the WebView and client that initViews creates. The on-screen back button and
 * the system Back key both step back through WebView history first, and close the activity with a
 * slide-right animation only when no history is left.
 */
package cn.teltaren.xxt.ui.updaterecords;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import cn.teltaren.xxt.R;

import java.util.HashMap;

public class UpdateRecordsActivity extends XXTBaseActivity implements View.OnClickListener{
	private ImageView backButton;
	private WebView webView;
	private String currentUrl;
	/**
	 * Values page scripts read through getJsParam; a key that was never put here gives null.
	 */
	private HashMap<String,String> jsParams = new HashMap<>();
	private int viewState;
	private WebViewClient webViewClient;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.qt_updaterecords);
        initViews();
        initWebView();
        
    }

	/**
	 * 初始化界面
	 */
	private void initViews() {
		viewState = 1;
		backButton = (ImageView) findViewById(R.id.updateRecords_btn_back);
		backButton.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.updateRecords_webview);
		webViewClient = new UpdateWebViewClient();
	}
	
	/**
	 * 初始化webview , 设置一系列属性
	 */
	private void initWebView() {
		webView.loadUrl(URLHelper.ROOT_URL+"/mobile/h5/version_log/index.html");
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(false);
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setUseWideViewPort(false);
		webView.getSettings().setLoadWithOverviewMode(false);
		webView.getSettings().setDomStorageEnabled(true);
		// Page scripts reach this activity as the global object android, but can call only the
		// methods marked @JavascriptInterface.
		webView.addJavascriptInterface(this, "android");
		webView.setWebViewClient(webViewClient);
		webView.requestFocus();
	}
	
	/**
	 * web调用此方法给android传递消息
	 * @param message 消息内容
	 */
	@JavascriptInterface
	public void onJsMessage(String message) {
	}
	
	/**
	 * web调用此方法来获取jsParam的值
	 */
	@JavascriptInterface
	public String getJsParam(String key){
		// WebView calls this on a background thread, not the main thread; a missing key returns
		// null to the script.
		return jsParams.get(key);
	}
	
	
	/**
	 * 点击事件处理
	 */
	@Override
	public void onClick(View v) {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}
	
	/**
	 * 系统返回
	 */
	@Override
	public void onBackPressed() {
		if(webView.canGoBack()){
			webView.goBack();
		}else{
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onDestroy() {
		// The WebView is torn down before super.onDestroy, and the field is then nulled, so any
		// later use of webView in this activity throws.
		webView.removeAllViews();
		webView.freeMemory();
		webView.destroy();
		webView=null;
		super.onDestroy();
	}

	/**
	 * 返回到第一个界面
	 */
	public void resetToFirstView(){
		viewState = 1;
		webView.loadUrl("javascript:goBackToFirstView()");
	}
	
	
	

	
	
	/**
	 * Link clicks are loaded back into this same WebView. Returning true from
	 * shouldOverrideKeyEvent tells the WebView not to handle key events itself, which leaves keys
	 * such as Back to the activity.
	 */
	public class UpdateWebViewClient  extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return false;
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			return true;
		}
	}
}
