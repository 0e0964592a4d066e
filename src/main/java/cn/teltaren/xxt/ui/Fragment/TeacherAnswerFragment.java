package cn.teltaren.xxt.ui.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.encryption.CipherUtil;
import common.app.base.util.log.AppLogger;
import app.ui.UiUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.common.base.ui.image.ImageLoader;
import app.core.lib.common.screen.AppVersionUtil;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.view.SelectPicPopupActivity;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.alibaba.fastjson.JSON;
import cn.teltaren.xxt.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * @Description: 老师答界面
 */
public class TeacherAnswerFragment extends BaseFragment implements ResultCallback {

    /**
     * Log tag passed to AppLogger when requests are intercepted.
     */
    public static final String TAG = "TeacherAnswerFragment";
    private LinearLayout linearlayout;
    private ImageView imageViewAdd;
    private TextView tvAdd;
    private PullToRefreshWebView pullToRefreshWeb;
    /**
     * Sent with every page request; initView sets it before the first request, so the empty
     * default is never sent.
     */
    private String appId = "";
    /**
     * Last page address from the server; loadUrlRunnable loads nothing while it is empty.
     */
    private String url = "";
    private WebSettings webSettings;
    private MyWebClinet mWebClient;
    /**
     * Popup created for each uploadImageCamera command; itemsOnClick dismisses it, so it exists
     * whenever one of its buttons is clicked.
     */
    SelectPicPopupWindow menuWindow;
    private TextView mTitleBar;
    private static final int REQUEST_CODE_CAMERA = 0x000000064;// permission request code
    private static final int CODE_ALBUM = 1; // 点击相册刷新WebView返回码
    private static final int CODE_CAMERA = 2; // 点击拍照刷新WebView返回码
    /**
     * Set from the single character after an upload command prefix and passed to the album picker
     * as pictureMaxCount; stays 0 until a command sets it.
     */
    private int picMaxCount = 0; // JS传入处理调用相册照片数量
    /**
     * Returned when the camera intent starts and read back when the CODE_CAMERA result arrives.
     */
    private String imageFilePath; // 照片路径

    @Override
    protected int getLayoutId() {
        // The layout must hold the title, pull-to-refresh web view, add icon, add text and
        // linearlayout ids that initView looks up.
        return R.layout.fragment_parents_said;
    }

    @Override
    protected void findWidgets() {
        // Looking up widgets also starts the first page request, because initView ends by calling
        // authenticationRequest.
        initView(mView);
    }

    @Override
    protected void initComponent() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The role and current session go into the bundle before the base class saves its own
        // state.
        outState.putSerializable("role", role);
        outState.putString("session", BaseApplication.getSession());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset right away, so notification 0 is cancelled only once per return from
        // the background.
        if (BaseApplication.getBaseApplication().getIsAppOnBackgroud()) {
            BaseApplication.getBaseApplication().setIsAppOnBackgroud(false);
            NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is freed, detached from linearlayout, emptied and destroyed, then nulled;
        // loadUrlRunnable and the upload callback check for null, so their late calls do nothing
        // after this.
        mWebView.freeMemory();
        linearlayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * The view owned by pullToRefreshWeb; set in initView and nulled in onDestroy.
     */
    private WebView mWebView;

    private void initView(View root) {
        // Set before the request at the end of this method, which reads it.
        appId = "625";
        mTitleBar = (TextView) root.findViewById(R.id.tv_common_title);
        pullToRefreshWeb = (PullToRefreshWebView) root.findViewById(R.id.pullToRefreshWeb);
        // A pull sends the server request again rather than reloading the current page, so each
        // refresh can bring a new url; onGetResult ends the animation.
        pullToRefreshWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                authenticationRequest();
            }
        });
        imageViewAdd = (ImageView) root.findViewById(R.id.image_add);
        tvAdd = (TextView) root.findViewById(R.id.tv_add);

        // Not a separate view: every load and JavaScript call goes into the view pullToRefreshWeb
        // shows.
        mWebView = pullToRefreshWeb.getRefreshableView();
        linearlayout = (LinearLayout) root.findViewById(R.id.linearlayout);
        mTitleBar.setText("老师答");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new MyWebClinet();
        // Settings are applied before the request. The client is attached in addListener after the
        // request is sent, but the page only loads later from loadUrlRunnable, by which time the
        // client is in place.
        initWebView();
        authenticationRequest();
        addListener();
    }

    private void addListener() {
        mWebView.setWebViewClient(mWebClient);

    }

    private void initWebView() {
        // Kept in a field because onPageFinished turns network images back on through it; images
        // stay blocked until the first page has finished.
        webSettings = mWebView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSettings.setAllowFileAccess(true);
        // 支持通过JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否保存密码
        webSettings.setSavePassword(true);
        // 是否支持缩放
        webSettings.setSupportZoom(false);
        // 设置是否加载图片，false为加载图片，true为不加载图片
        webSettings.setBlockNetworkImage(true);
        // 是否使用自适应布局
        webSettings.setUseWideViewPort(true);
        // 缩放至屏幕大小
        webSettings.setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        // 设置HTML5 Plugins标签是否可用
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 设置webview的渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The argument is a percentage, so pages start at 100 percent scale on top of the wide
        // viewport and overview settings.
        mWebView.setInitialScale(100);
        // Runs last and only has an effect on API levels 11 to 16.
        removeSearchBoxImpl();
    }

    /**
     * 一次业务请求，返回url，使用webview加载内容。
     */
    private void authenticationRequest() {
        // This fragment is the callback, so the reply goes to onGetResult, which dismisses this
        // dialog as soon as any reply arrives.
        ProgressDialogHelper.showProgress(mContext, "正在加载...");
        FoundRequestApi.getInstance().HtmlOnceEnter(mContext, appId, this);
    }

    @Override
    public void onGetResult(String tag, String code, JSONObject result, int status) throws JSONException {
        // Dismissing and ending the refresh come first, so they happen for failed and empty
        // replies too.
        ProgressDialogHelper.dismissProgress();
        pullToRefreshWeb.onRefreshComplete();
        // Status 1 or a null result leaves the current page unchanged.
        if (status == 1 || result == null) {
            return;
        }
        // Only this code carries a url; any other code also leaves the page as it is.
        if (code.equals("10082")) {
            url = result.getString("url");
            Log.i("url", url);
            // Removing a pending run first means two quick replies, such as from two fast pulls,
            // load only the last url, once, 500 ms after it arrived.
            mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
            mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
        }
    }

    /**
     * Created with no looper argument, so it posts to the thread that creates the fragment.
     */
    private Handler mLoadUrlHandler = new Handler();

    private Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            // The fragment may be destroyed during the 500 ms delay, and an empty url is skipped.
            if (mWebView != null && !StringUtil.isEmpty(url)) {
                mWebView.loadUrl(url);
            }
        }
    };

    /**
     * Returns true only when the interface was removed, that is on API 11 through 16; all other
     * levels return false.
     */
    private boolean removeSearchBoxImpl() {
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            // Remove the search-box JavaScript interface present on Android 3.0 to 4.1.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        } else {
            return false;
        }
    }

    private boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled camera or album leaves the page unchanged.
        // Both branches end by calling the page's uploadImage with the original first and the
        // thumb second.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_CAMERA) {
                File file = new File(imageFilePath);
                // The upload path repeats userId and then adds userType: userId 12 with type 2
                // gives SENDIMAGE_URL followed by /album/12/12/2.
                String tempURL = URLHelper.SENDIMAGE_URL + "/album/" + role.getUserId() + "/" + role.getUserId() + "/" + role
                        .getUserType();
                ImageSendRequestApi.getInstance().imageSendMobileForGd(mContext, tempURL, file, new ResultCallback() {
                    @Override
                    public void onGetResult(String tag, String code, JSONObject result, int status) {
                        if (status == 0 && result != null) {
                            try {
                                // Each address becomes a one-item JS array literal: original o.jpg
                                // and thumb t.jpg produce uploadImage(["o.jpg"],["t.jpg"]).
                                String thumb = "[\"" + result.getString("thumb") + "\"]";
                                String origi = "[\"" + result.getString("original") + "\"]";

                                // The upload reply can arrive after onDestroy has nulled the view.
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:" + "uploadImage" + "(" + origi + "," + thumb + ")");
                                }
                            } catch (Exception e) {
                                // A reply missing either key is only logged, and the page is not
                                // called.
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (requestCode == CODE_ALBUM) {
                // The extras go into the JavaScript call as they stand, with no quoting added
                // here, so the picker's values must already be valid arguments for uploadImage.
                String origi = data.getStringExtra("original");
                String thumb = data.getStringExtra("thumb");
                mWebView.loadUrl("javascript:" + "uploadImage" + "(" + origi + "," + thumb + ")");
            }
        }
    }

    private com.alibaba.fastjson.JSONObject subStringForJson(String data, String UTL) {
        int begin = UTL.length();
        com.alibaba.fastjson.JSONObject jsonObject = null;
        if (UTL.equals("qtapp://api/uploadImage/") || UTL.equals("qtapp://api/uploadImageCamera/")) {

            picMaxCount = Integer.parseInt(data.substring(begin, begin + 1));
        } else {
            String errorInfo = data.substring(begin);
            // 解密
            String jsonDecodeStr = CipherUtil.decrypt(errorInfo);
            jsonObject = JSON.parseObject(jsonDecodeStr);
        }
        return jsonObject;
    }

    /**
     * Attached in addListener. It feeds empty responses for blank resource addresses, dispatches
     * qtapp commands, and ends the loading and refresh state when a page finishes or fails.
     */
    private class MyWebClinet extends WebViewClient {

        /**
         * Reports end of data at once, so any response built on it has an empty body.
         */
        private InputStream myInputStream = new InputStream() {
            @Override
            public int read() throws IOException {
                return -1;
            }
        };

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            AppLogger.print(new Object[]{TAG, "shouldInterceptRequest url:" + url});
            // A blank address gets an empty text/html response instead of a fetch; every other
            // address is handled as usual.
            if (StringUtil.isEmpty(url)) {
                return new WebResourceResponse("text/html", "UTF-8", myInputStream);
            }

            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, final String url) {
            // Always returns true, so the WebView never navigates on its own. Web links are loaded
            // again through loadUrl, qtapp commands run native code, and any other scheme does
            // nothing.
            Uri uri = Uri.parse(url);
            try {
                // Matching uses contains, not startsWith, the first matching branch wins, and
                // these two commands are checked before the scheme test.
                if (url.contains("qtapp://api/openwebview/")) {
                    // The text after the prefix is encrypted JSON holding url and title; an empty
                    // url opens nothing.
                    com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/openwebview/");
                    String openUrl = jsonObject.getString("url");
                    String openTitle = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(openUrl)) {
                        IntentHelper.openWebView(mActivity, openTitle, openUrl, 5);
                    }
                } else if (url.contains("qtapp://api/uploadImageCamera/")) {
                    // Called only to set picMaxCount; its null result is ignored.
                    subStringForJson(url, "qtapp://api/uploadImageCamera/");
                    // The keyboard is hidden first so it does not cover the popup shown at the
                    // bottom of linearlayout.
                    AppVersionUtil.hideSoftInput(mActivity);
                    menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
                    // 显示窗口
                    menuWindow.showAtLocation(linearlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

                } else if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https") && !uri.getScheme().equalsIgnoreCase("ftp")) {
                    // Reached only for schemes other than http, https and ftp; the camera command
                    // goes straight to requestCamera without the popup.
                    if (url.contains("qtapp://api/camera/")) {
                        requestCamera();
                    } else if (url.contains("qtapp://api/nav")) {
                        // The payload is a Base64 JSON array of button entries, and only entry 0
                        // is used: [{"text":"Add","action":"onAdd"}] shows Add, and a click runs
                        // javascript:onAdd().
                        final byte[] b64Str = CipherUtil.decodeBase64(url.substring("qtapp://api/nav/".length()).getBytes());
                        String response = new String(b64Str);
                        JSONArray jsonArray = new JSONArray(response);
                        // An empty array hides the image button and leaves tvAdd as it was.
                        if (jsonArray != null && !(jsonArray.length() == 0)) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                if (i == 0) {
                                    final String text = obj.getString("text");
                                    final String action = obj.getString("action");
                                    if (obj.has("iconUrl")) {
                                        String iconUrl = obj.getString("iconUrl");
                                        if (!StringUtil.isEmpty(iconUrl)) {
                                            // An icon that UiUtil reports as an image shows only
                                            // the image button; any other icon, or no icon, shows
                                            // the text button with the image button also visible.
                                            if (UiUtil.isImageUrl(iconUrl)) {
                                                tvAdd.setVisibility(View.GONE);
                                                imageViewAdd.setVisibility(View.VISIBLE);
                                                // The action is stored in the view's tag and read at
                                                // click time, so a later nav command changes what
                                                // the button calls.
                                                imageViewAdd.setTag(action);
                                                ImageLoader.displayImage(iconUrl, imageViewAdd);
                                                imageViewAdd.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        mWebView.loadUrl("javascript:" + imageViewAdd.getTag() + "()");
                                                    }
                                                });
                                            } else {
                                                imageViewAdd.setVisibility(View.VISIBLE);
                                                tvAdd.setVisibility(View.VISIBLE);
                                                tvAdd.setTag(action);
                                                tvAdd.setText(text);
                                                tvAdd.setOnClickListener(new OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        mWebView.loadUrl("javascript:" + tvAdd.getTag() + "()");
                                                    }
                                                });

                                            }

                                        } else {
                                            imageViewAdd.setVisibility(View.VISIBLE);
                                            tvAdd.setVisibility(View.VISIBLE);
                                            tvAdd.setTag(action);
                                            tvAdd.setText(text);
                                            tvAdd.setOnClickListener(new OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    mWebView.loadUrl("javascript:" + tvAdd.getTag() + "()");
                                                }
                                            });
                                        }
                                    } else {
                                        imageViewAdd.setVisibility(View.VISIBLE);
                                        tvAdd.setVisibility(View.VISIBLE);
                                        tvAdd.setTag(action);
                                        tvAdd.setText(text);
                                        tvAdd.setOnClickListener(new OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                mWebView.loadUrl("javascript:" + tvAdd.getTag() + "()");
                                            }
                                        });
                                    }

                                }
                            }
                        } else {
                            imageViewAdd.setVisibility(View.GONE);
                        }

                    } else if (url.contains("qtapp://api/switch/")) {
                        // The payload is Base64 JSON with an integer redSwitch. The page gets
                        // switchSuccessed(1) before the value is broadcast, and redSwitch 0 is
                        // sent as extra 0.
                        final byte[] b64Str = CipherUtil.decodeBase64(url.substring("qtapp://api/switch/".length()).getBytes());
                        String response = new String(b64Str);
                        JSONObject jsonObject = new JSONObject(response);
                        int redSwitch = jsonObject.getInt("redSwitch");
                        mWebView.loadUrl("javascript:" + "switchSuccessed" + "(" + 1 + ")");
                        // 总消息未读红点
                        Intent intent = new Intent("cn.teltaren.xxt.xmpp.action.ACTION_TAB_MESSAGE_RED_CANCLE");
                        intent.putExtra("redSwitch", redSwitch);
                        // Sent through the local broadcast manager, so only receivers registered
                        // in this process for this action get it.
                        UIUtil.getLocalBroadcastManager(getActivity()).sendBroadcast(intent);

                    }
                } else {
                    // Web links load in the same view instead of a browser.
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                // Any command failure ends here with a toast, for example bad Base64, bad JSON, a
                // missing key or a URL with no scheme; true is still returned.
                e.printStackTrace();
                ToastUtil.show(mContext, "数据异常！");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Turns network images on after a page finishes and ends the loading state for both
            // the first load and pull refreshes.
            webSettings.setBlockNetworkImage(false);
            ProgressDialogHelper.dismissProgress();
            pullToRefreshWeb.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // Only the refresh animation ends here; the progress dialog was already dismissed in
            // onGetResult.
            pullToRefreshWeb.onRefreshComplete();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    // 为弹出窗口实现监听类
    private OnClickListener itemsOnClick = new OnClickListener() {

        public void onClick(View v) {
            // The popup closes before the click is handled, so it closes even when the click is on
            // neither button.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    requestCamera();
                    break;
                case R.id.btn_pick_photo:
                    requestAlbum();
                    break;
                default:
                    break;
            }

        }

    };

    /**
     * 拍照
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA)
    private void requestCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        // With camera permission the photo intent starts at once and its file path is kept for
        // onActivityResult. Otherwise permission is requested with REQUEST_CODE_CAMERA, and the
        // annotation lets EasyPermissions run this method again after a grant.
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            imageFilePath = IntentHelper.takePhotoFromFragment(this, CODE_CAMERA);
        } else {
            EasyPermissions.requestPermissions(this, "需要授权摄像头权限才能使用拍照解题功能", REQUEST_CODE_CAMERA, perms);
        }
    }

    /**
     * 相册
     */
    private void requestAlbum() {
        Bundle bundle = new Bundle();
        bundle.putString("formIdentify", "BrowserActivity");
        // The limit is 0 unless an upload command has set picMaxCount; the picker is started to
        // return a CODE_ALBUM result.
        bundle.putInt("pictureMaxCount", picMaxCount);
        IntentHelper.startActivityForResultWithBundle(mActivity, SelectPicPopupActivity.class, CODE_ALBUM, bundle);
    }

}
