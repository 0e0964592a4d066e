/*
 * Shows the class notice list in a WebView that loads a bundled HTML page and hands the user's
 * role data to the page's script through a JavaScript bridge. Each onResume calls initView and
 * then loadDate, rebuilding the view settings, web client and bridge and reloading the page;
 * onActivityResult does the same for request code 1 with result code 3. The page reads values from
 * the info map through getParma and reports navigation through invokeNativeMethodByTag, which sets
 * pageIndex. The back button uses pageIndex to either close the screen or send the page back to
 * its first view.
 */
package cn.teltaren.xxt.ui.classnotice;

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
public class QTClassNoticeListActivity extends XXTBaseActivity implements OnClickListener {
	WebView webview;
	WebViewClient mWebClient;
	
	Map<String, String> info = new HashMap<String,String>();
	TextView title_text;
	ImageView backBtn;
	ImageView newBtn;
	View newBtn_line;
	/**
	 * Set to 2 only by the JS bridge; initView and returnFistPage reset it to 1.
	 */
	int pageIndex;//1:第一页; 2:第二页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_class_notice_list);

	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
            // Only result code 3 rebuilds and reloads; every other result just reaches super.
            case 1:
            	if (resultCode==3)
            	{
            		webview.freeMemory();
            		initView();
            		loadDate();
            	}
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	public void loadDate(){
		// The map is filled after this call on the same thread, before the page's script can read
		// it through getParma.
		webview.loadUrl("file:///android_asset/notice/index.html");
		webview.setWebViewClient(mWebClient);
		info.put("ctx", ApiConfig.BASE_URL + "/mobile3/");

		// With no role, only "ctx" is present, so getParma returns null for every other key.
		if (BaseApplication.getRole() != null) {
			info.put("schoolId", (role.getSchoolId()) + "");
			info.put("areaAbb", role.getAreaAbb());
			info.put("userId", (role.getUserId()) + "");
			info.put("accountType", (role.getUserType()) + "");
			info.put("userName", role.getUsername());
			info.put("device", "android");

		}
		
	}

	public void initView() {
		title_text = (TextView) findViewById(R.id.notice_top_bar);
		title_text.setText("班级公告");
		pageIndex =1;
		
		backBtn = (ImageView) findViewById(R.id.notice_btn_back);
		backBtn.setOnClickListener(this);
		
		newBtn = (ImageView) findViewById(R.id.notice_new_msg_btn);
		newBtn.setOnClickListener(this);
		
		newBtn_line = findViewById(R.id.notice_new_msg_btn_line);
		
		// User types 2 and 3 lose the button here, but the package check below can override this.
		if(BaseApplication.getRole()!=null){
	        if(BaseApplication.getRole().getUserType()==2 || BaseApplication.getRole().getUserType()==3){
	        	newBtn.setVisibility(View.GONE);
	        	newBtn_line.setVisibility(View.GONE);
	        }
		}

        //控制按钮显示
        if(BaseApplication.getRole() != null && (pkName.equals("cn.teltaren.xxt") ||
                pkName.equals("cn.teltaren.xxt.zhejiang") ||
                pkName.equals("cn.teltaren.xxt.android.teacher"))){
            // For those packages, user id 112 always hides the button; otherwise only type 1 shows
            // it, e.g. type 1 with id 5 makes it visible.
            if (BaseApplication.getRole().getUserId()!=112){
                if (BaseApplication.getRole().getUserType()== 1){
                    newBtn.setVisibility(View.VISIBLE);
                    newBtn_line.setVisibility(View.VISIBLE);
                }else{
                    newBtn.setVisibility(View.GONE);
                    newBtn_line.setVisibility(View.GONE);
                }
            }else{
                newBtn.setVisibility(View.GONE);
                newBtn_line.setVisibility(View.GONE);
            }
        }
		
		// loadDate attaches this client, so initView must run before loadDate.
		mWebClient = new UrlOverrideWebClient();
		webview = (WebView) findViewById(R.id.notice_webview);		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.requestFocus();
		final WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
		webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
		// Exposes this activity to the page as "android"; only methods marked @JavascriptInterface
		// are callable.
		webview.addJavascriptInterface(this, "android");		
		webview.requestFocus();

	}

	

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.notice_btn_back){
			if(pageIndex == 1){
				finish();
			} else {
				returnFistPage();
				// Restores the button for user type 1 only when leaving the second view.
				if(BaseApplication.getRole().getUserType()==1){
                    newBtn.setVisibility(View.VISIBLE);
                    newBtn_line.setVisibility(View.VISIBLE);
                }
			}
		}else if(v.getId() == R.id.notice_new_msg_btn){
			
			Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
			// Query string carries the role's area, its user id as teacherId, and its school id.
			intent.putExtra("url", ApiConfig.BASE_URL + "/mobile3/activity/notice/classNotice.html?area="
					+ role.getAreaAbb()+"&teacherId="+role.getUserId()+"&schoolId="+role.getSchoolId());
			Bundle bundle = new Bundle();
			bundle.putInt("fromType", 1);
			intent.putExtras(bundle);
			startActivity(intent);

		}
	}

	private class UrlOverrideWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Asset URLs without ".." stay in this WebView; every other URL is consumed here and
			// opened in BrowserActivity instead.
			if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
				return false;
			}
			Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
			intent.putExtra("url", url);
			startActivity(intent);
			return true;
		}
	}
	
	/**
	 * 供JS调用，获取参数
	 * 
	 * @param key
	 * @return string
	 */
	@JavascriptInterface
	public String getParma(String key) {
		// Returns null for any key loadDate did not put.
		return info.get(key);
	}

	public void returnFistPage(){
		pageIndex = 1;
		// Runs the page's own goBackToFirstView function.
		webview.loadUrl("javascript:goBackToFirstView()");
		title_text.setText("班级公告");
	}
	
	@JavascriptInterface
	public void invokeNativeMethodByTag(String tag) {

		// A null tag throws here; "/notice/add" is accepted but does nothing.
		if (tag.equals("/Main/return")) {
			
			finish();
		} else if (tag.equals("/notice/add")){


		} else if (tag.equals("/common/gotoSecondView")) {
			pageIndex = 2;
			// The bridge call does not arrive on the UI thread, so the view change is posted
			// there.
			runOnUiThread(new ShowSecondViewTask(this));
		}

	}
	
	@Override
	protected void onDestroy() {
		// The WebView is torn down and the field cleared before super.onDestroy.
		webview.removeAllViews();
		webview.freeMemory();
		webview.destroy();
		webview = null;
		super.onDestroy();

		System.gc();
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		loadDate();
	}
	
}
