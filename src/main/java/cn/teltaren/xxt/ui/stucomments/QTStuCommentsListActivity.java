/*
 * Hosts a bundled HTML page in a WebView that lists student comments, and exposes this activity to
 * the page's JavaScript under the name "android". initView sets up the title, the buttons and the
 * WebView settings, then loadDate loads the page and fills the info map that scripts read through
 * getParma. The page reports its own navigation back through invokeNativeMethodByTag. pageIndex
 * records whether the page shows its first view (1) or its second view (2), which decides whether
 * Back closes the activity or asks the page to return to its first view. A result with request
 * code 1 and result code 3 rebuilds the views and reloads the page.
 */
package cn.teltaren.xxt.ui.stucomments;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 点评学生或教师学生点评
 */
@SuppressLint("JavascriptInterface")
public class QTStuCommentsListActivity extends XXTBaseActivity  implements OnClickListener {
	
	/**
	 * Is 1 while the page shows its first view and 2 after the page calls /common/gotoSecondView;
	 * initView and returnFistPage set it back to 1.
	 */
	int pageIndex;
	ImageView backBtn,newBtn;
	View newBtn_line;
	WebView webview;
	WebViewClient mWebClient;
	TextView title_text;
	/**
	 * Holds the values page scripts read by key through getParma; loadDate fills it and nothing
	 * clears it, so a reload overwrites the same keys.
	 */
	Map<String,String> info=new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_class_notice_list);
		initView();
		loadDate();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request/result pair triggers a reload; initView runs again so pageIndex
		// returns to 1 and a new client and settings are applied before loadDate.
		if(requestCode==1&&resultCode==3){
			webview.freeMemory();
			initView();
			loadDate();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void loadDate(){
		//加载页面
		webview.loadUrl("file:///android_asset/stuComments/index.html");
		webview.setWebViewClient(mWebClient);
		//ctx等参数供js访问native方法使用
		//ctx
		info.put("ctx", "http://203.0.113.10:12123/mobile3/");
		// Without a role only ctx is set, so getParma returns null for every other key.
		if(BaseApplication.getRole()!=null){
			//schoolId
		    info.put("schoolId",""+BaseApplication.getRole().getSchoolId());
			//areaAbb
			info.put("areaAbb", BaseApplication.getRole().getAreaAbb());
			//userId
			info.put("userId", ""+BaseApplication.getRole().getUserId());
			// accountType
			info.put("accountType", ""+BaseApplication.getRole().getUserType());
			//userName
			info.put("userName", BaseApplication.getRole().getUsername());
			//device
			info.put("device", "android");
			info.put("page", "1");
			info.put("&pageSize", "10");
			// User type 1 gets a teacherId; every other type gets type "2" plus a studentId, so
			// the page receives only one of these identities.
			if(BaseApplication.getRole().getUserType() == 1){
				info.put("teacherId", ""+BaseApplication.getRole().getUserId());
			}else{
				info.put("type", "2");
				info.put("studentId", String.valueOf(BaseApplication.getRole().getStudentId()));
			}
			
		}
	}
	private void initTile(){
		if(BaseApplication.getRole()!=null&& BaseApplication.getRole().getUserType() == 1){
			title_text.setText("点评学生");
		}else{
			title_text.setText("教师点评");
		}
			}
	public void initView() {
		title_text=(TextView) findViewById(R.id.notice_top_bar);
		initTile();
		pageIndex = 1;
		backBtn = (ImageView) this.findViewById(R.id.notice_btn_back);
		backBtn.setOnClickListener(this);
		newBtn = (ImageView) this.findViewById(R.id.notice_new_msg_btn);
		newBtn.setOnClickListener(this);
		newBtn_line=this.findViewById(R.id.notice_new_msg_btn_line);
		// User types 2 and 3 never see the new button or its divider; the check below hides them
		// for two specific package names whatever the role.
		if(BaseApplication.getRole() != null && 
				(BaseApplication.getRole().getUserType() == 2
				 || BaseApplication.getRole().getUserType() == 3)){
			newBtn.setVisibility(View.GONE);
			newBtn_line.setVisibility(View.GONE);
		}
		if(pkName.equals("cn.teltaren.xxt.zhejiang")||pkName.equals("cn.teltaren.xxt.android.teacher")){
			newBtn.setVisibility(View.GONE);
			newBtn_line.setVisibility(View.GONE);
		}
		mWebClient = new UrlWebViewClient();
		webview = (WebView) this.findViewById(R.id.notice_webview);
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
		// Makes this activity's public methods, including getParma and invokeNativeMethodByTag,
		// callable from the page as window.android.
		webview.addJavascriptInterface(this, "android");
		webview.requestFocus();
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.notice_btn_back){
			if(pageIndex==1){
				finish();
			}else{
				returnFistPage();
				// Only user type 1 gets the new button and its divider back when leaving the
				// second view.
				if(BaseApplication.getRole().getUserType()==1){
					newBtn.setVisibility(View.VISIBLE);
					newBtn_line.setVisibility(View.VISIBLE);
				}
			}
		}else if(v.getId()==R.id.notice_new_msg_btn){
		}
	}
	/*
	 *   js调用得到用户访问信息
	 */
	public String getParma(String p){
		return info.get(p);
	}
	/**
	 * Pages from the bundled assets or under the ctx base address stay inside the WebView;
	 * anything else, such as a tel: link or another host, goes to the system, and a null URL
	 * counts as external.
	 */
	private boolean isAppPage(String url) {
		if (url == null) {
			return false;
		}
		if (url.startsWith("file:///android_asset/")) {
			return true;
		}
		String ctx = info.get("ctx");
		return ctx != null && url.startsWith(ctx);
	}
	private class UrlWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isAppPage(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Always reports the URL as handled, so the WebView never navigates on its own; in-app
			// pages load only through the explicit loadUrl above, and an external URL with no
			// matching app is logged and dropped.
			return true;
		}
	}
	public void returnFistPage(){
		pageIndex = 1;
		// Relies on the page script defining goBackToFirstView.
		webview.loadUrl("javascript:goBackToFirstView()");
		
		initTile();
		
	}
	/*
	 *   在页面上面调用activity上面的方法
	 */
	public void invokeNativeMethodByTag(String f) {
		if (f.equals("/Main/return")) {
			finish();
		} else if (f.equals("/notice/add")) {
		} else if (f.equals("/common/gotoSecondView")) {
			pageIndex = 2;
			// Bridge calls arrive off the main thread, so the view changes are posted to the UI
			// thread, while pageIndex is set directly.
			this.runOnUiThread(new SecondViewRunnable(this));
		}
	}
	
	@Override
	protected void onDestroy() {
		// Tears the WebView down before super.onDestroy; afterwards webview is null, so nothing
		// may use it.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview =null;
		super.onDestroy();
		System.gc(); 
	}

	/** 网页进入第二页：新建按钮在第二页不显示（回到第一页时再显示） */
	static class SecondViewRunnable implements Runnable {
		private final QTStuCommentsListActivity activity;

		SecondViewRunnable(QTStuCommentsListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.newBtn.setVisibility(View.GONE);
			activity.newBtn_line.setVisibility(View.GONE);
		}
	}
}
