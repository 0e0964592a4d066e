/*
 * Hosts a bundled HTML homework page in a WebView and bridges it to native code. initView binds
 * the top-bar views, sets up the WebView and registers this activity as the page's "android"
 * JavaScript object; loadDate then loads the asset page, installs the URL client and fills the
 * parameter map that the page reads through getParma. The page calls invokeNativeMethodByTag to
 * close the screen or move to its second view, and the back button either finishes or returns the
 * page to its first view depending on pageIndex. initView must run before loadDate, because
 * loadDate uses the WebView and client that initView creates.
 */
package cn.teltaren.xxt.ui.homeworkh5;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("JavascriptInterface")
public class QTHomeWorkActivity extends XXTBaseActivity implements OnClickListener{
	WebViewClient mWebClient;
	ImageView backBtn;
	ImageView newBtn;
	View newBtn_line;
	/**
	 * 1 while the page shows its first view, 2 after the page reports moving to its second view;
	 * the back button branches on it.
	 */
	int pageIndex;
	
	TextView title_text;//标题
	
	WebView webview;
	
	/**
	 * Values the page asks for by key through getParma, such as ctx or userId.
	 */
	Map<String,String> info = new HashMap<String, String>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 //去掉Activity的标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_homework_layout);
		initView();
		loadDate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1 with result code 3 rebuilds the views and reloads the page; any
		// other result leaves it untouched.
		if (requestCode == 1 && resultCode == 3) {
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void loadDate()
	{
		webview.loadUrl("file:///android_asset/homework/index.html");
		
		
		webview.setWebViewClient(mWebClient);
		info.put("ctx", ApiConfig.BASE_URL + "/mobile3/");
		// With no role, only ctx is stored, so the page gets null for every other key.
		if (BaseApplication.getRole()!=null) {
			info.put("schoolId", BaseApplication.getRole().getSchoolId()+"");
			info.put("areaAbb", BaseApplication.getRole().getAreaAbb());
			info.put("userId", BaseApplication.getRole().getUserId()+"");
			info.put("accountType", BaseApplication.getRole().getUserType()+"");
			info.put("userName", BaseApplication.getRole().getUsername());
			info.put("device", "android");
		}
	}
	
	public void initView(){
    	title_text = (TextView)findViewById(R.id.notice_top_bar);
    	
    	title_text.setText("布置作业");
    	
    	pageIndex = 1;
    	
    	backBtn = ((ImageView)findViewById(R.id.notice_btn_back));
    	backBtn.setOnClickListener(this);
    	
    	newBtn = ((ImageView)findViewById(R.id.notice_new_msg_btn));
    	newBtn.setOnClickListener(this);
    	
    	newBtn_line = findViewById(R.id.notice_new_msg_btn_line);
    	
    	// User types 2 and 3 lose the new button and its divider line.
    	if (BaseApplication.getRole()!=null && (BaseApplication.getRole().getUserType() == 2 || BaseApplication.getRole().getUserType() == 3)) {
    		newBtn.setVisibility(View.GONE);
        	newBtn_line.setVisibility(View.GONE);
		}
    	mWebClient=new UrlLoadingWebViewClient();
    	webview = ((WebView)findViewById(R.id.notice_webview));
    	webview.getSettings().setJavaScriptEnabled(true);
    	webview.requestFocus();
    	WebSettings webSettings=webview.getSettings();
    	webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
        // Exposes this activity to page scripts as window.android; getParma and
        // invokeNativeMethodByTag carry the JavascriptInterface annotation.
        webview.addJavascriptInterface(this, "android");
		webview.requestFocus();
    }
	
	private class UrlLoadingWebViewClient extends WebViewClient {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		// Asset URLs without ".." stay in this WebView; every other URL opens in
    		// BrowserActivity. Both paths return true, so the WebView never loads the URL by
    		// itself.
    		if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
    			view.loadUrl(url);
    			return true;
    		}
    		Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
    		intent.putExtra("url", url);
    		startActivity(intent);
    		return true;
    	}
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.notice_btn_back) {
			if (pageIndex == 1) {
				finish();
			}else {
				returnFistPage();
			    // User type 1 gets the new button and its divider shown again.
			    if (BaseApplication.getRole().getUserType() == 1) {
			    	newBtn.setVisibility(View.VISIBLE);
		        	newBtn_line.setVisibility(View.VISIBLE);
				}
			}
		}else if (v.getId() == R.id.notice_new_msg_btn) {
			
		}
	}
	
	@JavascriptInterface
	public String getParma(String parma){
		// A key that was never stored returns null to the page.
		return info.get(parma);
	}
	
	
	public void returnFistPage(){
		pageIndex = 1;
		// Calls the page's own goBackToFirstView function.
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("班级公告");
	}
	@JavascriptInterface
	public void invokeNativeMethodByTag(String tagPath){
		// Bridge calls arrive off the UI thread, so the second-view change is posted with
		// runOnUiThread.
		if(tagPath.equals("/Main/return")){
			finish();
		}else if(tagPath.equals("/notice/add")){
			
		}else if(tagPath.equals("/common/gotoSecondView")){
			pageIndex = 2;
			runOnUiThread(new SecondViewRunnable(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		// The WebView is emptied and destroyed before the activity's own teardown, then the
		// reference is cleared.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();
		System.gc();
	};
	
	
	
}
