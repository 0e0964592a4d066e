/*
 * Shows a CP app page in a WebView whose URL is not in the intent: the page id (with an optional
 * appId) is sent to FoundCpApi, and a successful 10082 reply is passed to webHandler, which stores
 * the URL in pageUrl and loads it. readIntentExtras must run before initViews, because initViews
 * reads name and id. Load errors on the main frame swap the WebView for an error image, and the
 * refresh button swaps back and reloads pageUrl. Back, the back button and, for one package name,
 * the close button step back through WebView history before finishing.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.view.HighlightImageView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用浏览系的网页界面
 * 
 * 
 */
@SuppressLint("JavascriptInterface")
public class FoundBrowserActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

    WebView webView;
    ProgressBar progressBar;
    private View backButton;
    private TextView closeButton;
    private HighlightImageView refreshButton;
    ImageView emptyImage;
    private TextView titleText;
    private String id;
    private String name;
    /**
     * Read from the intent as an int; when it is missing it defaults to 0.
     */
    private int type;
    /**
     * Stays the empty string when the intent has no appId key, and is sent with id in the URL
     * request.
     */
    private String appId = "";
    private Bundle extras;
    SharedPreferences locationPrefs;
    /**
     * Set only by webHandler message 1, and read by the refresh button to reload the current page.
     */
    String pageUrl;
    String pendingUrl;
    String pendingTitle;
    String pendingExtra;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.study_browser_activity);
        readIntentExtras();
        initViews();
        requestPageUrl();
    }

    /**
     * 读取信息
     */
    private void readIntentExtras() {
        extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id");
            name = extras.getString("name");
            type = extras.getInt("type");
            if (extras.containsKey("appId")) {
                appId = extras.getString("appId");
            }
        }
    }


    @SuppressLint("SetJavaScriptEnabled")
    private void initViews() {
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(name);

        locationPrefs = getSharedPreferences("location", MODE_PRIVATE);

        emptyImage = (ImageView) findViewById(R.id.img_load_empty);
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        webView = (WebView) findViewById(R.id.webview);

        backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        closeButton = (TextView) findViewById(R.id.btn_back_close);
        closeButton.setOnClickListener(this);
        refreshButton = (HighlightImageView) findViewById(R.id.title_refresh_view);
        refreshButton.setOnClickListener(this);
        refreshButton.setVisibility(View.VISIBLE);

        // On this package name only the close button shows. On the other, a page id of -9999 hides
        // both back and close, so only the system back key leaves.
        if ("cn.teltaren.xxt".equals(pkName)) {
            closeButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        } else if ("teltaren.xxt.gz".equals(pkName)) {
            if (id.equals("-9999")) {
                closeButton.setVisibility(View.GONE);
                backButton.setVisibility(View.GONE);
            }
        }

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSavePassword(false);
        settings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // From API 17 this activity is exposed to page scripts under the name "android". On older
        // versions, three named interfaces are removed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(this, "android");
        } else {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        // Except on this package name, an app cache of 5 * 1024 * 1024 = 5 MiB under the private
        // netCache dir is enabled, along with database and DOM storage.
        if(!pkName.equals("teltaren.xxt.gz")){
                String cacheDirPath = mContext.getDir("netCache", Context.MODE_PRIVATE).getAbsolutePath();
                settings.setAppCacheEnabled(true);
                settings.setAppCachePath(cacheDirPath);
                settings.setAppCacheMaxSize(5 * 1024 * 1024);
                settings.setDatabaseEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setDatabasePath(mContext.getDir("databases", Context.MODE_PRIVATE).getPath());
        }
        webView.requestFocus();

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown while progress is below 100 and hidden once it reaches 100.
                progressBar.setProgress(newProgress);
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(FoundBrowserActivity.this, "加载出错", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.loaded_error);
                webView.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            }

            @SuppressLint("NewApi")
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based callback ignores errors for sub-resources, so only a failed
                // main page shows the error image.
                if (!request.isForMainFrame()) {
                    return;
                }
                Toast.makeText(FoundBrowserActivity.this, "加载出错", Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                emptyImage.setImageResource(R.drawable.loaded_error);
                webView.setVisibility(View.INVISIBLE);
                emptyImage.setVisibility(View.VISIBLE);
            }
        });
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                // Downloads are not handled in the WebView; the URL is handed to any app that can
                // view it.
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri u = Uri.parse(url);
                i.setData(u);
                FoundBrowserActivity.this.startActivity(i);
            }
        });
    }

    /**
     * 向服务器发出获取网页地址请求
     */
    private void requestPageUrl() {
        // The reply arrives in onGetResult with cmd 10082.
        FoundCpApi.getInstance(mContext).requestCpUrl(id, appId, this);
    }

    /**
     * 返回
     */
    @Override
    public void onBackPressed() {
        // Walks back through WebView history first and leaves the activity only when there is
        // none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is set to null after destroy, so handlers that touch it must not run after this
        // point.
        webView.freeMemory();
        webView.destroy();
        webView = null;
    }

    /** 加载网页 */
    final Handler webHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Stores the URL before loading it so the refresh button can reload the same
                    // page.
                    pageUrl = (String) msg.obj;
                    webView.loadUrl(pageUrl);
                    break;
                case 3:

                    break;
                case 4:

                    break;
                case 5:

                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onGetResult(String task, String cmd, JSONObject data, int state) {
        // State 0 means the request itself succeeded. The reply's own state must then be 1,
        // otherwise its msg text is shown.
        if (state == 0) {
            try {
                if (data.getInt("state") != 1) {
                    ToastUtil.showToast(mContext, data.getString("msg"));
                } else {
                    if ("10082".equals(cmd)) {
                        String url = data.getString("url");
                        Message msge = new Message();
                        msge.what = 1;
                        msge.obj = url;
                        // handleMessage is called directly, so the page loads at once on the
                        // calling thread instead of through the message queue.
                        webHandler.handleMessage(msge);
                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing or mistyped state, msg or url field ends up here.
                ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
            }
        } else {
            ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.title_refresh_view) {
            // 刷新
            emptyImage.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(pageUrl);
        }else if (viewId == R.id.btn_back) {

            if (webView.canGoBack()) {

                webView.goBack();

            } else {

                finish();
            }

        } else if (viewId == R.id.btn_back_close) {

            // On this package name close behaves like back; on others it always finishes.
            if (pkName.equals("cn.teltaren.xxt")) {
                if (webView.canGoBack()) {

                    webView.goBack();

                } else {

                    finish();
                }
            } else {
                finish();

            }

        }
    }

}
