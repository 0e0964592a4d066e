/*
 * Shows an electronic homework web page in a pull-to-refresh WebView, entered through a one-time
 * url fetched from the server. initView configures the WebView and calls authenticationRequest,
 * which shows a progress dialog and asks HtmlOnceEnter for a url using appId. For reply "10082",
 * onGetResult stores the url and schedules loadUrlRunnable, and MyWebClinet closes the dialog when
 * the page finishes. The fields url, refreashUrl and authRetried are shared between the request
 * callback, the web client and the refresh listener. Blacklisted requests and the first load error
 * each lead to a new load, and a custom link scheme opens BrowserActivity.
 */
package cn.teltaren.xxt.ui.homework.create;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.xxtUitl.url.UrlBlacklist;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ElectronHomeWorkActivity extends XXTBaseActivity implements
        View.OnClickListener,ResultCallback {

    /**
     * Kept as a field so that addListener can attach it after initWebView has applied the
     * settings.
     */
    private MyWebClinet mWebClient;
    /** 传递的参数：标题对应的key */
    public static final String TITLE = "title";
    /** 传递的参数：URL 对应的key */
    public static final String URL = "url";

    private RelativeLayout btn_back;
    private TextView btn_back_close;
    private WebSettings webSettings;
    private TextView mTitleBar;

    WebView mWebView;

    private PullToRefreshWebView pullToRefreshWeb;
    String refreashUrl;

    private String appId = "";
    String url = "";
    /**
     * Limits automatic re-authentication after a load error to one per refresh cycle; it is
     * cleared on each pull to refresh.
     */
    private boolean authRetried = false;
    /**
     * Delays url loads by 500 ms. Each post removes any pending runnable first, so repeated
     * triggers leave a single pending load, which reads whatever url holds when it runs.
     */
    private Handler mLoadUrlHandler = new Handler();
    private Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // onDestroy sets mWebView to null, so a load still pending after destroy does nothing.
            if (mWebView != null) {
                mWebView.loadUrl(url);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_dz_homework_layout);
        mContext = this;
        initView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 避免内存泄漏问题。
        if (mWebView != null) {

            // The WebView is detached from its parent before destroy so that the layout no longer
            // holds a reference to it.
            ViewGroup view = (ViewGroup) mWebView.getParent();
            if (view != null) {
                view.removeView(mWebView);
            }

            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
    private void initView() {
        // This id is sent with HtmlOnceEnter to obtain the one-time url.
        appId  ="623";
        mTitleBar = (TextView) findViewById(R.id.tv_title);
        btn_back = (RelativeLayout) findViewById(R.id.btn_back);
        btn_back_close = (TextView)findViewById(R.id.btn_back_close);
        pullToRefreshWeb = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWeb);

        pullToRefreshWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Cleared so that an error after this manual refresh can trigger one more
                // automatic request.
                authRetried = false;
                // Reloads the last page that finished loading; before any page has finished, a new
                // one-time url is requested instead.
                if (refreashUrl != null){
                    mWebView.loadUrl(refreashUrl);
                }else{
                    authenticationRequest();
                }
            }
        });
        mWebView = pullToRefreshWeb.getRefreshableView();
        mTitleBar.setText("电子作业");

	/* 初始化mWebView */
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new MyWebClinet();

        role =  BaseApplication.getRole();

        // Settings are applied before authenticationRequest so the page loaded from its reply uses
        // them.
        initWebView();

        authenticationRequest();

        addListener();

    }
    /**
     * 配置WEBVIEW参数
     */
    private void initWebView() {
        webSettings = mWebView.getSettings();

		/* 设置Webview属性 */
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);// 将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(false);// 缩放至屏幕的大小
        // Network images stay blocked until onPageFinished clears the block, so the page text
        // loads first.
        webSettings.setBlockNetworkImage(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.requestFocus();

		/* 设置插件、缓存支持 */
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Web databases are kept in the app's private "databases" directory, opened with mode 0.
        String databasePath = mContext.getDir("databases", 0).getPath();
        webSettings.setDatabasePath(databasePath);
        mWebView.setInitialScale(100);
        // Removes the bridge only on API levels 11 through 16; elsewhere it returns false and
        // changes nothing.
        removeSearchBoxImpl();
    }

    /**
     * 监听
     */
    private void addListener() {
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // UI控件监听
        btn_back.setOnClickListener(this);
        btn_back_close.setOnClickListener(this);
    }

    /**
     * 点中监听
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back) {
            onBackBtClick();// 返回键
        } else if (id == R.id.btn_back_close) {
            finish(); // 关闭键
        }
    }

    /**
     * 获取授权一次跳转URL
     * */
    final void authenticationRequest() {
        // The dialog stays open until onGetResult rejects the reply or the loaded page finishes.
        DialogUtil.showProgressDialog(mContext, "正在加载...");
        FoundRequestApi.getInstance().HtmlOnceEnter(mContext, appId, this);
    }

    @Override
    public void onGetResult(String servletName, String error, JSONObject result, int totalPages) throws JSONException {
        // A url is taken only when totalPages is not 1, result is non-null and error equals
        // "10082", and the dialog then stays open for the page load. Every other reply closes the
        // dialog and ends the pull-to-refresh at once.
        if (totalPages != 1) {
            if (result != null) {
                if (error.equals("10082")) {
                    // getString throws JSONException if the reply has no url, and this method
                    // passes that exception on to its caller.
                    url = (String) result.getString("url");
                    mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                    mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                    return;
                }
            }
        }
        DialogUtil.closeProgressDialog();
        pullToRefreshWeb.onRefreshComplete();
    }

    // 此方法启用移除searchBoxJavaBridge_对象发生漏洞
    private boolean removeSearchBoxImpl() {
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        } else {
            return false;
        }
    }
    /**
     * android 3.0的版本判断
     */
    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * android 4.2的版本判断
     */
    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * 处理Web页面的回退事件
     */
    private boolean onBackBtClick() {
        // Returns true only after stepping back in the page history; otherwise it finishes the
        // activity and returns false.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        } else {
            finish();
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // When onBackBtClick finishes the activity and returns false, the key still goes to
            // the superclass handler.
            if (onBackBtClick()) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    /**
     * 自己实现拦截异常的重写类
     */
    private class MyWebClinet extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            LogUtil.showLog("wvlog4", "shouldInterceptRequest url:"+url);
            // A blacklisted request gets an empty response instead of a network fetch, and the
            // stored one-time url is loaded again after 500 ms.
            if (UrlBlacklist.isInUrlBlacklist(url)){
                mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                mLoadUrlHandler.postDelayed(loadUrlRunnable,500);
                return new WebResourceResponse(null, null, null);
            }else{
                return super.shouldInterceptRequest(view, url);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            try {
                // Custom links carry Base64Custom-encoded JSON after the prefix. Its url and title
                // open BrowserActivity in a new task, and a payload whose url is null opens
                // nothing.
                if (url != null && url.contains("qtapp://api/openwebview/")) {
                    byte[] rsparams = url.substring("qtapp://api/openwebview/".length()).getBytes();
                    rsparams = Base64Custom.decode(rsparams);
                    String rs = new String(rsparams);
                    JSONObject jsonObject = new JSONObject(rs);
                    // getString throws when title is absent, which ends in the toast below.
                    String title = jsonObject.getString("title");

                    Intent intent = new Intent(ElectronHomeWorkActivity.this.mContext,BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    if (!jsonObject.isNull("url")) {
                        bundle.putString(URL, jsonObject.getString("url"));
                        bundle.putString(TITLE, title == null ? "" : title);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        ElectronHomeWorkActivity.this.startActivity(intent);
                    }
                }else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https")
                        || uri.getScheme().equalsIgnoreCase("ftp")) {
                    // http, https and ftp links load in this WebView. Other schemes are neither
                    // loaded nor passed on, because the method returns true for every url.
                    view.loadUrl(url);
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Any failure in this block, such as a bad payload or malformed JSON, only shows a
                // toast.
                ToastUtil.showToast(ElectronHomeWorkActivity.this.mContext, "数据异常！");
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Saved for pull to refresh, which reloads this page instead of requesting a new url.
            refreashUrl = url;
            // initWebView blocked images until a page finished loading; from here on they load.
            webSettings.setBlockNetworkImage(false);
            DialogUtil.closeProgressDialog();
            pullToRefreshWeb.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            pullToRefreshWeb.onRefreshComplete();
            // The first load error asks the server for a fresh one-time url, and the normal result
            // path then reloads it; a further error waits for the user's pull to refresh.
            if (!authRetried) {
                authRetried = true;
                authenticationRequest();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
}
