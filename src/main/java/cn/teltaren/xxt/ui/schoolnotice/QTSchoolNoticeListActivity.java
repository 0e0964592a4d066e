/*
 * Shows a bundled HTML school-notice page in a WebView and connects it to native code. onCreate
 * calls initView, which binds the top bar and buttons and configures the WebView. It then calls
 * loadDate, which loads the asset page and fills the info map that page scripts read through
 * getParma. The page calls invokeNativeMethodByTag to set pageIndex, and the back button reads
 * pageIndex to either finish the activity or send the page back to its first view.
 */
package cn.teltaren.xxt.ui.schoolnotice;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
public class QTSchoolNoticeListActivity extends XXTBaseActivity implements
		View.OnClickListener {

	WebView webview;
	/**
	 * Is 1 while the first view shows and 2 after the page asks for its second view.
	 */
	int pageIndex;
	/**
	 * Holds the values served to page scripts. Only "ctx" is filled when there is no role, so the
	 * other keys then return null.
	 */
	Map<String, String> info = new HashMap<String, String>();
	TextView title_text;
	ImageView backBtn;
	ImageView newBtn;
	View newBtn_line;
	WebViewClient mWebClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_class_notice_list);

		initView();
		loadDate();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1 answered with result 3 rebuilds the views and reloads the page. Any other
		// result just passes to the superclass.
		if (requestCode == 1 && resultCode == 3) {
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void loadDate() {
		// mWebClient is created in initView, so initView must run before this method.
		webview.loadUrl("file:///android_asset/notice_school/index.html");
		webview.setWebViewClient(mWebClient);
		info.put("ctx", ApiConfig.BASE_URL + "/mobile3/");
		if (BaseApplication.getRole() != null) {
			// Concatenating with "" turns numeric role fields into text, so a userId of 112
			// becomes "112".
			info.put("schoolId",
					"" + BaseApplication.getRole().getSchoolId());
			info.put("areaAbb",
					BaseApplication.getRole().getAreaAbb());
			info.put("userId", "" + BaseApplication.getRole().getUserId());
			info.put("accountType", ""
					+ BaseApplication.getRole().getUserType());
			info.put("userName",
					BaseApplication.getRole().getUsername());
			info.put("device", "android");
		}
	}

	public void initView() {

		title_text = (TextView) findViewById(R.id.notice_top_bar);
		title_text.setText("学校公告");
		pageIndex = 1;
		backBtn = (ImageView) findViewById(R.id.notice_btn_back);
		backBtn.setOnClickListener(this);
		newBtn = (ImageView) findViewById(R.id.notice_new_msg_btn);
		newBtn.setOnClickListener(this);
		newBtn_line = findViewById(R.id.notice_new_msg_btn_line);
		// User types 2 and 3 lose the new-notice button and its divider. The package check below
		// can override this.
		if(BaseApplication.getRole()!=null&&(BaseApplication.getRole().getUserType()==2 || BaseApplication.getRole().getUserType()==3)){
			newBtn.setVisibility(View.GONE);
			newBtn_line.setVisibility(View.GONE);
		}
		/******* 判断如果是浙江版，老师端用户的发布公告按钮变得可用 ******/
		if (pkName.equals("cn.teltaren.xxt.zhejiang")|| pkName.equals("cn.teltaren.xxt.android.teacher")) {
			
			// In those packages, only type 1 users whose id is not 112 see the button. A missing
			// role, id 112 or any other type hides it.
			if(BaseApplication.getRole()!=null&&BaseApplication.getRole().getUserId()!=112){
				if (BaseApplication.getRole().getUserType() == 1) {
					newBtn.setVisibility(View.VISIBLE);
					newBtn_line.setVisibility(View.VISIBLE);
				} else {
					newBtn.setVisibility(View.GONE);
					newBtn_line.setVisibility(View.GONE);
				}
			}else{
				newBtn.setVisibility(View.GONE);
				newBtn_line.setVisibility(View.GONE);
			}
		}
		
		mWebClient = new NoticeWebViewClient();
		webview = (WebView) findViewById(R.id.notice_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		WebSettings setting = webview.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setSavePassword(false);
		setting.setSupportZoom(false); 
		setting.setUseWideViewPort(false); 
		setting.setLoadWithOverviewMode(false);
		// Exposes this activity's @JavascriptInterface methods to page scripts as "android".
		webview.addJavascriptInterface(this, "android");
		webview.requestFocus();

	}

	private class NoticeWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Asset URLs without ".." load in this WebView. Every other URL, including null, opens
			// in BrowserActivity as the "url" extra. Returning true stops the WebView from loading
			// it itself.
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
	public void onClick(View view) {

		if (view.getId() == R.id.notice_btn_back) {
			if (pageIndex == 1) {
				this.finish();
			} else {
				// On the second view, back returns the page to its first view instead of closing
				// the activity. Type 1 users get the new-notice button shown again.
				returnFistPage();
				if (BaseApplication.getRole().getUserType() == 1) {
					newBtn.setVisibility(View.VISIBLE);
					newBtn_line.setVisibility(View.VISIBLE);
				}

			}
		}

	}

	// The method is must be Public，Or js failed
	@JavascriptInterface
	public String getParma(String parmaKey) {

		return info.get(parmaKey);
	}

	public void returnFistPage() {
		pageIndex = 1;
		// Calls a function the page itself must define. pageIndex is already 1, so the next back
		// press finishes.
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("学校公告");
	}

	@JavascriptInterface
	public void invokeNativeMethodByTag(String tag) {
		// Bridge calls run on a WebView thread, not the UI thread, so the second-view update is
		// posted through runOnUiThread.
		if (tag.equals("/Main/return")) {
			this.finish();
		} else if (tag.equals("/notice/add")) {

		} else if (tag.equals("/common/gotoSecondView")) {
			pageIndex = 2;
			this.runOnUiThread(new BoardRunnable(this));
		}
	}

	 @Override
	 protected void onDestroy() {
	 // Frees the WebView's children and native resources before the activity's own teardown.
	 webview.removeAllViews();
	 webview.freeMemory();
	 webview.destroy();
	 webview = null;
	 super.onDestroy();
	 System.gc();
	 }

}
