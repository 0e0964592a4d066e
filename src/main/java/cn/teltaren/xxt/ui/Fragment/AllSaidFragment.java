package cn.teltaren.xxt.ui.Fragment;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.base.util.web.UrlFilter;
import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.ui.BaseFragment;

import cn.teltaren.xxt.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllSaidFragment extends BaseFragment implements ResultCallback {

    public static final String TAG = "AllSaidFragment";
    private WebView mWebView;
    /**
     * appId is assigned in initView before the first request; url is written only by onGetResult
     * and read later by loadUrlRunnable when it runs.
     */
    private String appId = "",url="";
    private PullToRefreshWebView pullToRefreshWeb;

    private MyWebClinet mWebClient;
    private WebSettings webSettings;


    /**
     * Set by subStringForJson to the single digit that follows an upload-image prefix.
     */
    private int picMaxCount = 0;
    /**
     * Limits automatic re-authentication after a load error to one attempt; pull-to-refresh clears
     * it, so each manual refresh allows one more retry.
     */
    private boolean authRetried = false;

    private Handler mLoadUrlHandler = new Handler();
    /**
     * Reads url when it runs, not when posted, so the most recent value wins; does nothing once
     * onDestroy has nulled mWebView or if UrlFilter blocks the address.
     */
    private Runnable loadUrlRunnable = new Runnable() {

        @Override
        public void run() {
            if (mWebView != null) {
                if(!UrlFilter.isBlocked(url)){
                    mWebView.loadUrl(url);
                }
            }
        }
    };


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_all_said;
    }

    @Override
    protected void initComponent() {

    }

    @Override
    protected void findWidgets() {
    	initView(mView);
    }


    /**
     * The WebView is configured and the authentication request is sent before addListener attaches
     * the client; the page itself is loaded only after the result arrives through onGetResult.
     */
    private void initView(View view){
    	appId = "622";

        pullToRefreshWeb = (PullToRefreshWebView) view.findViewById(R.id.pullToRefreshWeb);
        pullToRefreshWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // Clearing the flag first lets a load error after this refresh trigger its own
                // single retry.
                authRetried = false;
                authenticationRequest();
            }
        });
        mWebView = pullToRefreshWeb.getRefreshableView();

        mWebClient = new MyWebClinet();
        initWebView();

        authenticationRequest();
        addListener();
    }

    private void addListener(){
        mWebView.setWebViewClient(mWebClient);
    }

    /**
     * The progress dialog shown here is dismissed either in onGetResult or in onPageFinished; the
     * response comes back to this fragment through onGetResult.
     */
    private void authenticationRequest() {
        ProgressDialogHelper.showProgress(mContext, "正在加载...");
        FoundRequestApi.getInstance().HtmlOnceEnter(mContext, appId,
                this);
    }

    /**
     * 系统版本是否为Honeycomb及以上
     * @return
     */
    private boolean hasHoneycomb(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * 系统版本是否为JellyBeanMR1及以上
     * @return
     */
    private boolean hasJellyBeanMR1(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Removes WebView's default SearchBox on Honeycomb
     */
    private boolean removeSearchBoxImpl(){
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }


    private void initWebView(){

        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(false);
        // Network images stay blocked until onPageFinished turns this back off.
        webSettings.setBlockNetworkImage(true);
        webSettings.setUseWideViewPort(true); //设置webview推荐使用的窗口，使html界面自适应屏幕
        // This second call overrides the false set a few lines above, so overview mode ends up
        // enabled.
        webSettings.setLoadWithOverviewMode(true);  //设置webview加载的页面的模式，也设置为true
        mWebView.requestFocus();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        mWebView.setInitialScale(100);
        removeSearchBoxImpl();
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    }




    /**
     * 事件Handler
     *
     */
    private class MyWebClinet extends WebViewClient {
        /**
         * read always returns -1, so any response built on this stream has an empty body; it keeps
         * no position, so one instance can serve every blocked request.
         */
        private InputStream myInputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                return -1;
            }
        };

        /**
         * The openwebview prefix is checked before the scheme, and call links are reached only
         * when the scheme is not http, https or ftp. Returning true on every path means the
         * WebView never navigates on its own; web schemes are reloaded explicitly in this view and
         * all other links are handled natively or dropped. Any exception, such as a payload that
         * fails to decode or parse, becomes a toast.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            try {
                if(url.contains("qtapp://api/openwebview/")){
                    //打开网页
                    com.alibaba.fastjson.JSONObject json = subStringForJson(url, "qtapp://api/openwebview/");
                    String shareTarget = json.getString("title");
                    String shareStr = json.getString("url");
                    if(!TextUtils.isEmpty(shareStr)){
                        IntentHelper.openWebView(mActivity,shareTarget,shareStr, 0);
                    }
                }else if (uri.getScheme().equalsIgnoreCase("http")
                        || uri.getScheme().equalsIgnoreCase("https")
                        || uri.getScheme().equalsIgnoreCase("ftp")) {
                    view.loadUrl(url);
                }else if(url.contains("qtapp://api/call/")){
                    //打开登录页面
                    com.alibaba.fastjson.JSONObject json = subStringForJson(url, "qtapp://api/call/");
                    // Only type "11" is acted on, opening the login activity with selected_index
                    // 4; other types are ignored.
                    if(json.containsKey("type")){
                        if(json.getString("type").equals("11")){
                            //登录接口
                            Bundle extras = new Bundle();
                            extras.putInt("selected_index", 4);
                            ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.newsLoginActivity, extras);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, "数据异常！");
            }
            return true;
        }

        /**
         * Re-enables the images blocked in initWebView, then closes the progress dialog and the
         * refresh indicator.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webSettings.setBlockNetworkImage(false);
            ProgressDialogHelper.dismissProgress();
            pullToRefreshWeb.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // A second error within the same refresh cycle only stops the refresh indicator,
            // because authRetried is already true.
            pullToRefreshWeb.onRefreshComplete();
            if (!authRetried) {
                authRetried = true;
                authenticationRequest();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Every request is logged; blocked URLs get an empty text/html response instead of being
         * fetched, and all others use the default loading.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLogger.log(new Object[]{TAG, "shouldInterceptRequest url:" + url});
            if (!UrlFilter.isBlocked(url)){
                return super.shouldInterceptRequest(view, url);
            }else {
                return new WebResourceResponse("text/html", "UTF-8", myInputStream);
            }
        }
    }

    private List<String> cpWhitelist;

    private com.alibaba.fastjson.JSONObject subStringForJson(String url,String stringStart){

        int startLength = stringStart.length();
        if(stringStart.equals("qtapp://api/uploadImage/") || stringStart.equals("qtapp://api/uploadImageCamera/")){
            //打开本地图库选择图片或打开相机获取图片
            picMaxCount = Integer.parseInt(url.substring(startLength, startLength + 1));
        }else{
            //解码并解析JSON参数
            String jsonStr = new String(Base64Custom.decode(url.substring(startLength).getBytes()));
            com.alibaba.fastjson.JSONObject jsonObject = JsonParser.parseObject(jsonStr);
            return jsonObject;
        }
        return null;
    }

    /**
     * Nulling mWebView makes any loadUrlRunnable still pending do nothing when it runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.freeMemory();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * The dialog and refresh indicator are closed on every result. Success requires loadType 0
     * with a non-null obj, and only command "10082" is handled; other codes are ignored silently.
     */
    @Override
    public void onGetResult(String url, String jsonData, JSONObject obj,
                            int loadType) throws JSONException {
        ProgressDialogHelper.dismissProgress();
        pullToRefreshWeb.onRefreshComplete();
        if(loadType == 0 && obj != null){
            if(jsonData.equals("10082")){

                // State 1 carries the page address; any earlier pending load is cancelled before a
                // new one is posted 500 ms later, so two quick results produce only one load.
                if(obj.getInt("state") == 1){
                    this.url =obj.getString("url");
                    mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                    mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                }else{
                    ToastUtil.showToast(mContext, obj.getString("msg"));
                }
            }
        }else{
            ToastUtil.showToast(mContext, mContext.getString(cn.teltaren.xxt.R.string.toast_msg_get_fail));
        }
    }




}
