package cn.teltaren.xxt.ui.FromH5ToCircles;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.RouteConstants;
import cn.teltaren.xxt.util.RouteNavigator;
import cn.teltaren.ssp.util.encryption.Base64Custom;


import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过WebViewClient拦截qtapp://api/call/，活动页面调用
 * window.location='qtapp://api/call/'+消息内容；消息内容为编码后的json字符串。
 */
public class ActiveActivity extends XXTBaseActivity implements View.OnClickListener {
	private WebView webView;
	private WebViewClient webViewClient;
	/**
	 * Filled once in initParams; getParam returns null for any key that is not put here.
	 */
	private HashMap<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.qt_fromh5tocircles);
		initWebView();
		// initParams uses the webViewClient built by initWebView, so these two calls must stay in
		// this order.
		initParams();
	}

	private void initWebView() {
		webView = (WebView) findViewById(R.id.active_webview);
		webViewClient = new ApiCallWebViewClient();
	}

	private void initParams() {
		webView.loadUrl("file:///android_asset/olwords/index1.html");
		// Concatenating with "" turns each non-string role value into a String, because params
		// holds only strings.
		params.put("schoolId",
				BaseApplication.getRole().getSchoolId() + "");
		params.put("school", BaseApplication.getRole().getSchoolName());
		params.put("classID",
				BaseApplication.getRole().getClassId() + "");
		params.put("areaAbb", BaseApplication.getRole().getAreaAbb());
		params.put("role", BaseApplication.getRole().getUserType() + "");
		params.put("grades", BaseApplication.getRole().getGradebank());
		params.put("userId", BaseApplication.getRole().getUserId() + "");
		params.put("device", "android");

		WebSettings settings = webView.getSettings();
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		// Script on the page calls getParam and onJsEvent through the object named "android".
		webView.addJavascriptInterface(this, "android");
		webView.requestFocus();
		webView.setWebViewClient(webViewClient);
	}

	/** 获取参数 */
	@JavascriptInterface
	public String getParam(String key) {
		return params.get(key);
	}

	/** 供页面调用的事件回调，当前不做处理。 */
	@JavascriptInterface
	public void onJsEvent(String eventName) {
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// Child views are removed and the WebView destroyed before the field is cleared and the
		// superclass finishes.
		webView.removeAllViews();
		webView.freeMemory();
		webView.destroy();
		webView = null;
		super.onDestroy();
	}

	public class ApiCallWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url != null && url.contains("qtapp://api/call/")) {
				url = url.substring("qtapp://api/call/content".length());
				byte[] bytes = Base64Custom.decode(url.getBytes());
				String content = new String(bytes);
				try {
					// The decoded text is only checked for JSON syntax. A parse failure is
					// printed, and navigation still goes ahead.
					new JSONObject(content);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				RouteNavigator.navigate(ActiveActivity.this,RouteConstants.ACTIVE_ROUTE);
			} else if (url != null && url.startsWith("file:///android_asset/") && !url.contains("..")) {
				// The app's own pages load inside this same WebView. Returning true tells the WebView
				// the load was handled here.
				view.loadUrl(url);
			} else {
				// Outside pages open in the browser screen, away from this page's bridge.
				Intent intent = new Intent(getApplicationContext(), BrowserActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
			}
			// Returning true for every URL stops the WebView from loading a link by itself, so one
			// of the three branches above always decides where it goes.
			return true;
		}
	}
}
