/*
 * Shows a web page in a WebView for one of four cases chosen by fromType: growth-value rules (the
 * default), a CP detail page whose URL comes from the server, a mobile-portal page, or the privacy
 * policy. getIntentData picks the case from a deep-link URI or from the extras. initComponent then
 * sets the title bar and URL for that case, and initWebView configures the view and loads the URL.
 * In the CP case the page URL arrives later through onGetResult. Back navigation walks the web
 * history before it closes the screen.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.AppConstants;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;
import app.http.ResultCallback;

import cn.teltaren.xxt.R;

import cn.teltaren.xxt.http.cents.CentsRequestApi;

import org.json.JSONException;
import org.json.JSONObject;

public class GrowthRuleActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
    public static final String URL = "url";
    public static final String TITLE = "title";
    private WebView webview;
    private String mUrl;
    /**
     * Stays 0 unless getIntentData matches a case, and 0 falls through to the growth-value-rules
     * branch of initComponent.
     */
    private int fromType;
    private String titleStr;
    private String cpId;
    /**
     * These codes also serve as the numeric suffix expected in deep-link url parameters, which are
     * compared as text.
     */
    public static final int CP = 100;
    public static final int JXYDZT = 200;
    public static final int PRIVACY_POLICY = 300;

    /**
     * Used by the three non-default cases: the title bar gets a back button reading 返回 and a close
     * button that finishes the activity regardless of web history.
     */
    private void h5Title(String s) {//这里是根据h5显示的不同标题，不同的返回按钮和右边的关闭按钮
        normalTitleBar(s);
        tv_public_back.setText("返回");
        tv_close_h5.setVisibility(View.VISIBLE);
        tv_close_h5.setOnClickListener(this);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_growth_rule;
    }

    @Override
    protected void findWidgets() {
        webview = (WebView) findView(R.id.webview);
        tv_right1.setOnClickListener(this);
    }

    @Override
    protected void getIntentData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        Uri uri = intent.getData();
        // A deep-link URI takes priority over extras. Its url parameter has a known label removed
        // and the rest is compared with a case code, e.g. "中国江西移动掌厅链接200" becomes "200" and
        // selects JXYDZT. Only fromType is set here, so initComponent fills mUrl later; a
        // parameter matching no label leaves fromType at 0.
        if (uri != null) {
            String url = uri.getQueryParameter("url");
            if (url != null) {
                String url_qdzs_1 = url.replace("中国江西移动掌厅链接", "");
                if (url_qdzs_1.equals(JXYDZT + "")) {
                    fromType = JXYDZT;
                } else {
                    String url_qdzs_2 = url.replace("点击链接", "");
                    if (url_qdzs_2.equals(PRIVACY_POLICY + "")) {
                        fromType = PRIVACY_POLICY;
                    } else {
                        String privacyPolicy = url.replace("江西人人通隐私政策", "");
                        if (privacyPolicy.equals(PRIVACY_POLICY + "")) {
                            fromType = PRIVACY_POLICY;
                        }
                    }
                }
            }
        } else {
            if (bundle.containsKey(URL)) {
                mUrl = bundle.getString(URL);
            }
            if (bundle.containsKey(TITLE)) {
                titleStr = bundle.getString(TITLE);
            }
            // Only the presence of from_type matters, not its value; it forces the CP case and
            // reads the item id used for the detail request.
            if (bundle.containsKey("from_type")) {
                this.fromType = CP;
                cpId = bundle.getString("id_java_bean");
                titleStr = bundle.getString(TITLE);
            }
        }
    }

    @Override
    protected void initComponent() {
        // This activity is the request's callback, so the wait dialog shown here is closed in
        // onGetResult.
        if (fromType == CP) {
            showDialog(getString(R.string.tips_wait));
            CentsRequestApi.getInstance().cpDetails(mContext, cpId, this);
            h5Title(titleStr);
        } else if (fromType == JXYDZT) {
            h5Title("中国移动");
            mUrl = "http://wap.jx.10086.cn/jkportal/everyOnePass?type=mszb10";
        } else if (fromType == PRIVACY_POLICY) {
            h5Title("隐私政策");
            mUrl = AppConstants.AGREEMENT_URL;
        } else {
            rightTvTitleBar("成长值规则", "成长值明细");
        }
        // Runs for every case, so the WebView is configured even when mUrl is still empty.
        initWebView();
    }

    private void initWebView() {
        WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(false);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link the page follows loads in this same WebView, so it joins the history
                // that back() walks.
                view.loadUrl(url);
                return true;
            }
        });
        // The chrome client, which copies page titles into the title bar, is attached only when
        // there is an initial URL.
        if (!TextUtils.isEmpty(mUrl)) {
            webview.loadUrl(mUrl);
            webview.setWebChromeClient(new MyWebChromeClient());
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (!TextUtils.isEmpty(title)) {
                // Titles longer than 10 characters are cut to their first 10 plus "...", so a
                // 12-character title shows as 13 characters.
                GrowthRuleActivity.this.title.setText(title.length() > 10 ? title.substring(0, 10) + "..." : title);
            }
        }
    }

    @Override
    public void back(View v) {
        // The title-bar back button and the hardware back key follow the same rule: go back one
        // web page if possible, otherwise close.
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (webview.canGoBack()) {
            webview.goBack();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_common_right1) {
            Bundle bundle = new Bundle();
            bundle.putInt("type_page", 1);
            IntentHelper.startActivityWithBundle(GrowthRuleActivity.this, CentDetailActivity.class, bundle);

        } else if (i == R.id.tv_close_h5) {
            finish();

        }
    }

    @Override
    public void onGetResult(String url, String cmd, JSONObject object, int status) throws JSONException {
        closeDialog();
        if (status == 0 && object != null) {
            int state = object.getInt("state");
            if (state == 1) {
                if ("100126".equals(cmd)) {
                    String cp_url = object.getString("url");
                    if (!TextUtils.isEmpty(cp_url))
                        webview.loadUrl(cp_url);
                }
            }
        } else {
            ToastUtil.showMessage(mContext, getString(R.string.toast_msg_get_fail));
        }

    }
}
