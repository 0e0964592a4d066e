/*
 * Shows the "关注" page inside a pull-to-refresh WebView whose address comes from the server rather
 * than from the app. On creation, loadData sends request code "621" through FoundRequestApi, and
 * onGetResult receives the answer. A "10082" answer stores its url in redirectUrl and schedules
 * loadUrlTask, which loads that address 500 ms later. Blacklisted resource requests schedule the
 * same task, and the first load error calls loadData again. The page client, the chrome client and
 * the static listener classes all share the activity's webView, redirectUrl and authRetried
 * fields.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.xxt.R;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.ssp.xxtUitl.url.UrlBlacklist;
import cn.teltaren.ssp.util.encryption.Base64Custom;

import org.json.JSONException;
import org.json.JSONObject;

/**关注
 * @ClassName: JxGuanZhuActivity
 */
public class JxGuanZhuActivity extends XXTBaseActivity implements ResultCallback {

	/** 传递url的key值 */
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	
	private RelativeLayout backButton;
	private TextView titleView;
	private TextView closeButton;
	
	WebView webView;
    private WebSettings webSettings;
    private PageWebViewClient pageClient;
    /**
     * Set to the URL of each page that finishes loading.
     */
    String currentUrl;
    private PullToRefreshWebView refreshLayout;
    
    /**
     * Filled in by initViews before loadData sends it to the server.
     */
    private String requestCode = "";
    /**
     * Stays empty until a "10082" answer arrives; loadUrlTask loads whatever value is here when it
     * runs.
     */
    String redirectUrl = "";
    
    /**
     * Created with the activity, so tasks posted here run on the thread that built the activity,
     * even when the post comes from a WebView callback.
     */
    private Handler handler = new Handler();
    /**
     * One shared instance, so removeCallbacks can cancel a pending reload before a new one is
     * posted.
     */
    private Runnable loadUrlTask = new GuanZhuReloadTask(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jx_guanzhu_activity);
		getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN );
		initViews(); 
	}
	
	 @Override
	 protected void onDestroy() {
	     super.onDestroy();
	     webView.freeMemory();
	     webView.destroy();
	     // Cleared after destroy so a reload task still queued on the handler finds null and does
	     // nothing.
	     webView = null;
	 }
	
	private void initViews() {
		requestCode = "621";
		titleView = (TextView) findViewById(R.id.title_bar);
		refreshLayout = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWeb);
		refreshLayout.setOnRefreshListener(new GuanZhuRefreshListener(this));
		webView = refreshLayout.getRefreshableView();
		backButton = (RelativeLayout)findViewById(R.id.btn_back);
		closeButton = (TextView) findViewById(R.id.btn_back_close);
		// 设置titleBar的文本内容
		titleView.setText("关注");
		webView.getSettings().setJavaScriptEnabled(true);
		pageClient = new PageWebViewClient();
		// Must be assigned before the userType check below reads it.
		role = BaseApplication.getRole();
		configureWebView();
		loadData();
		// Only user type 1 gets a back button; for every other type it is hidden.
		if(role.getUserType() == 1){
			backButton.setVisibility(View.VISIBLE);
		}else{
			backButton.setVisibility(View.GONE);
		}
		bindListeners();
	}
	
	private void configureWebView(){
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // These false values are overwritten by the true calls a few lines down, so wide viewport
        // and overview mode end up enabled.
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        // 页面加载完成前先不加载网络图片
        webSettings.setBlockNetworkImage(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Below API 17 no "android" JavaScript object is registered at all.
        if (isApi17OrLater()) {
            webView.addJavascriptInterface(this, "android");
        }
        
        webView.requestFocus();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        
        // 100 means the page starts at 100 percent scale.
        webView.setInitialScale(100);
        
        removeSearchBoxBridge();
    }
	
	private void bindListeners(){
		// 绑定客户端监听器
		webView.setWebViewClient(pageClient);
		webView.setWebChromeClient(new TitleWebChromeClient());
		
		backButton.setOnClickListener(new GuanZhuBackClickListener(this));
	}
	
	private class PageWebViewClient extends WebViewClient{

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			Uri uri = Uri.parse(url);

			try {

				if (url != null && url.contains("qtapp://api/openwebview/")) {

					byte[] uriString = url.substring("qtapp://api/openwebview/".length()).getBytes();

					byte[] uriDe = Base64Custom.decode(uriString);
					String uriDecode = new String(uriDe);

					JSONObject params = new JSONObject(uriDecode);
					String titleName = params.getString("title");
					Intent intent = new Intent(JxGuanZhuActivity.this, BrowserActivity.class);
					Bundle bundle = new Bundle();
					// A JSON null or absent "url" opens nothing, even when a title was present.
					if (!params.isNull("url")) {
						bundle.putString(KEY_URL, params.getString("url"));
						bundle.putString(KEY_TITLE, titleName == null ? "" : titleName);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(bundle);
						startActivity(intent);
					}

				} else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("ftp")) {
					view.loadUrl(url);
				}

			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, "数据异常！");
			}
			return true;
			
		}
		
		/**
		 * If several blacklisted requests arrive in a row, each one cancels the pending reload and
		 * posts a new one. The page therefore reloads redirectUrl once, 500 ms after the last hit.
		 */
		@Override
		public WebResourceResponse shouldInterceptRequest(
				WebView view, String url) {
			LogUtil.showLog("xinw4", "shouldInterceptRequest url:"+url);
			WebResourceResponse response;
			// 命中的地址返回空响应，并延迟重新加载
			if(UrlBlacklist.isInUrlBlacklist(url)){
				handler.removeCallbacks(loadUrlTask);
				handler.postDelayed(loadUrlTask, 500);
				// A response with null MIME type, encoding and data, so the blacklisted resource
				// is never fetched.
				response = new WebResourceResponse(null, null, null);
			}else{
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			currentUrl = url;
			webSettings.setBlockNetworkImage(false);
			DialogUtil.closeProgressDialog();
			refreshLayout.onRefreshComplete();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			refreshLayout.onRefreshComplete();
			if (!authRetried) {
				authRetried = true;
				loadData();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
	}
	
	/**
	 * Limits automatic recovery to one loadData call per round; reset only in
	 * GuanZhuRefreshListener.
	 */
	boolean authRetried = false;

	/**
	 * Opens the progress dialog, which onGetResult closes unless the answer is "10082". In that
	 * case onPageFinished closes it.
	 */
	final void loadData(){
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		FoundRequestApi.getInstance().HtmlOnceEnter(mContext, requestCode, this);
	}
	
	private class TitleWebChromeClient extends WebChromeClient{
		 @Override
	     public void onReceivedTitle(final WebView view, String title) {
			 super.onReceivedTitle(view, title);
			 
				 // Titles longer than six characters are cut. A seven-character title "我的关注列表页" is
				 // shown as "我的关注列表...".
				 titleView.setText(title.length() > 6 ? title.substring(0, 6) + "...":title);
	     }
	}
	
	@Override
	public void onGetResult(String requestTag, String resultCode,
			JSONObject json, int error) throws JSONException {
		if (error != 1) {
			if (json != null) {
				if (resultCode.equals("10082")) {
					redirectUrl = json.getString("url");
					handler.removeCallbacks(loadUrlTask);
					handler.postDelayed(loadUrlTask, 500);
					return;
				}
			}
		}
		DialogUtil.closeProgressDialog();
	}
	
	 @SuppressWarnings("deprecation")
	private boolean removeSearchBoxBridge() {
	        boolean removed = false;
	        if (isApi11OrLater() && !isApi17OrLater()) {
	            // 移除系统注入的 searchBoxJavaBridge_ 接口
	            webView.removeJavascriptInterface("searchBoxJavaBridge_");
	            removed = true;
	        }
	        return removed;
	    }
	        
	    private boolean isApi11OrLater() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	    }
	    
	    private boolean isApi17OrLater() {
	        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	    }

	/** 到了重新加载的时候：打开服务端给的地址 */
	static class GuanZhuReloadTask implements Runnable {
		private final JxGuanZhuActivity activity;

		GuanZhuReloadTask(JxGuanZhuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// After onDestroy, webView is null, so a reload still queued on the handler is
			// skipped.
			if (activity.webView != null) {
				activity.webView.loadUrl(activity.redirectUrl);
			}
		}
	}

	/** 下拉时重新加载当前页 */
	static class GuanZhuRefreshListener implements PullToRefreshBase.OnRefreshListener<WebView> {
		private final JxGuanZhuActivity activity;

		GuanZhuRefreshListener(JxGuanZhuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onRefresh(PullToRefreshBase<WebView> refreshView) {
			// Clearing the flag allows one more automatic loadData call if this reload fails.
			activity.authRetried = false;
			activity.webView.reload();
		}
	}

	/** 网页能后退时后退，否则关闭 */
	static class GuanZhuBackClickListener implements View.OnClickListener {
		private final JxGuanZhuActivity activity;

		GuanZhuBackClickListener(JxGuanZhuActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Walks back through the WebView's history first; the activity closes only when there
			// is no earlier page.
			if (activity.webView.canGoBack()) {
				activity.webView.goBack();
			} else {
				activity.finish();
			}
		}
	}
}
