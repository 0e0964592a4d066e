/*
 * Shows a web page in a pull-to-refresh WebView whose address is not fixed but fetched through
 * FoundRequestApi on every load. authenticationRequest shows a progress dialog and sends the
 * request; onGetResult stores the returned url and posts LoadUrlRunnable 500 ms later, replacing
 * any pending post. Pull-to-refresh, load errors and blacklisted resource requests all lead back
 * to that same request or post, and onPageFinished closes the dialog and the refresh spinner.
 * Links with the qtapp openwebview prefix carry Base64Custom-encoded JSON that opens
 * BrowserActivity; other links load in place only for http, https or ftp.
 */
package cn.teltaren.xxt.ui.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.xxtUitl.url.UrlBlacklist;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BrowserActivity;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师说fragment
 */
public class TeacherSaidFragment extends BaseFragment implements ResultCallback {

    public static final String TAG = "TeacherSaidFragment";
    public static final String TITLE = "title";
    public static final String URL = "url";
    private TextView mTitleBar;
    private PullToRefreshWebView pullToRefreshWeb;
    /**
     * Package-private so LoadUrlRunnable can read it; onDestroy sets it to null, which
     * LoadUrlRunnable checks before loading.
     */
    WebView mWebView;
    private MyWebClinet mWebClient;
    private WebSettings webSettings;
    private String refreashUrl;
    /**
     * Set in initView before the first ticket request is sent.
     */
    private String appId = "";
    /**
     * Page address from the latest accepted onGetResult; stays empty until then and is read by
     * LoadUrlRunnable when it runs.
     */
    String url = "";

    /**
     * onGetResult and shouldInterceptRequest share one handler and one runnable, so calling
     * removeCallbacks before each postDelayed keeps at most one load pending.
     */
    private Handler mLoadUrlHandler = new Handler();
    private Runnable loadUrlRunnable = new LoadUrlRunnable(this);


    public static TeacherSaidFragment newInstance(String title, String url) {
        TeacherSaidFragment fragment = new TeacherSaidFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_teacher_said, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the WebView and nulls the field, so a delayed LoadUrlRunnable that fires
        // afterwards skips its load.
        mWebView.freeMemory();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * The WebView must be taken from pullToRefreshWeb before initWebView configures it; the page
     * itself is only loaded from a post delayed by 500 ms, by which time addListener has set the
     * clients.
     */
    private void initView(View view) {
        appId = "621";
        mTitleBar = (TextView) view.findViewById(R.id.title_bar);
        pullToRefreshWeb = (PullToRefreshWebView) view.findViewById(R.id.pullToRefreshWeb);
        //设置下拉刷新监听
        pullToRefreshWeb.setOnRefreshListener(new PullRefreshListener(this));
        mWebView = pullToRefreshWeb.getRefreshableView();
        mTitleBar.setText("老师说");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new MyWebClinet();
        role = BaseApplication.getRole();
        initWebView();
        authenticationRequest();
        addListener();
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(true);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        // Network images stay blocked until onPageFinished unblocks them, so the page text shows
        // first.
        webSettings.setBlockNetworkImage(true);

        //实现webview自适应网页的宽度
        webSettings.setUseWideViewPort(true);//将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true);// 缩放至屏幕的大小
        mWebView.requestFocus();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setInitialScale(100);  //100代表不缩放

        removeSearchBoxImpl();
    }

    private void addListener() {
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }

    /**
     * 获取应用的临时票据
     */
    final void authenticationRequest() {
        DialogUtil.showProgressDialog(mContext, "正在加载...");
        FoundRequestApi.getInstance().HtmlOnceEnter(mContext, appId, this);

    }

    @Override
    public void onGetResult(String businessType, String code, JSONObject data, int status) throws JSONException {
        // Only a reply with status other than 1, a data object and code 10082 sets url and
        // schedules a load.
        if (status == 1 || data == null) return;
        if (code.equals("10082")) {
            url = data.getString("url");
            // Dropping the pending post first means two replies 200 ms apart give a single load,
            // 500 ms after the second one.
            mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
            mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);

        }
    }

    /**
     * Only forwards onReceivedTitle to the default handling; the title bar keeps its fixed text.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }

    private class MyWebClinet extends WebViewClient {

        /**
         * Runs for each resource the page requests; for a URL that UrlBlacklist flags it returns
         * an empty response so nothing is fetched, and re-posts the stored url load 500 ms later.
         * Other URLs get the default handling.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            WebResourceResponse response = null;
            LogUtil.showLog("xinw4", "shouldInterceptRequest url:" + url);
            if (UrlBlacklist.isInUrlBlacklist(url)) {
                mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                // Null MIME type, encoding and stream give the WebView an empty body for this
                // request.
                response = new WebResourceResponse(null, null, null);
            } else {
                response = super.shouldInterceptRequest(view, url);
            }
            return response;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final Uri uri = Uri.parse(url);
            try {
                // The characters after the prefix length are Base64Custom-decoded into JSON with a
                // required title and an optional url; a payload of {"title":"A","url":"U"} opens
                // BrowserActivity with title A and url U.
                if (url != null && url.contains("qtapp://api/openwebview/")) {
                    byte[] data = Base64Custom.decode(url.substring("qtapp://api/openwebview/".length()).getBytes());
                    String text = new String(data);
                    JSONObject json = new JSONObject(text);
                    // A missing title throws JSONException here and ends in the toast below.
                    String title = json.getString("title");
                    Intent i = new Intent(getActivity(), BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    // Without a url entry nothing opens, and the link is still consumed.
                    if (!json.isNull("url")) {
                        bundle.putString("url", json.getString("url"));
                        bundle.putString("title", title == null ? "" : title);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        i.putExtras(bundle);
                        startActivity(i);
                    }
                } else {

                    //只加载http、https、ftp开头的网址
                    if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("ftp")) {
                        view.loadUrl(url);
                    }

                }

            } catch (Exception ex) {
                ex.printStackTrace();
                ToastUtil.showToast(mContext, "数据异常！");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreashUrl = url;
            webSettings.setBlockNetworkImage(false);
            DialogUtil.closeProgressDialog();
            pullToRefreshWeb.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pullToRefreshWeb.onRefreshComplete();
            authenticationRequest();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Removes the searchBoxJavaBridge_ JavaScript interface only on SDK levels from Honeycomb (11)
     * up to but not including Jelly Bean MR1 (17), and returns whether it did: SDK 16 removes it,
     * SDK 17 does not.
     */
    private boolean removeSearchBoxImpl() {
        boolean result = false;
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            result = true;
        }
        return result;
    }

    private boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }


}
