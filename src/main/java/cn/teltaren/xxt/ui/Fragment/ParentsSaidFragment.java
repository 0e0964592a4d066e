package cn.teltaren.xxt.ui.Fragment;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.ssp.util.StringUtil;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.UilLoader;
import app.navigation.IntentHelper;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.view.SelectPicPopupActivity;
import app.ui.UiUtil;
import app.common.base.util.web.UrlFilter;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.BaseFragment;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import cn.teltaren.xxt.R;
import cn.teltaren.ssp.xxtUitl.upload.ImageUploadHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ParentsSaidFragment extends BaseFragment implements ResultCallback{
    public static final String TAG = "ParentsSaidFragment";
    private static final int REQUEST_CODE_CAMERA = 100;
    private List<String> cpWhitelist;
    private WebView mWebView;
    private PullToRefreshWebView pullToRefreshWeb;
    private WebSettings webSettings;
    private MyWebClinet mWebClient;
    /**
     * Sent with every authentication request; it is set in initView before the first request goes
     * out.
     */
    private String appId = "";
    private String url = "";
    /**
     * Limits onReceivedError to one automatic re-authentication per cycle; only a pull-to-refresh
     * resets it.
     */
    private boolean authRetried = false;
    private Handler mLoadUrlHandler = new Handler();
    /**
     * Loads the last url stored by onGetResult. It runs later on mLoadUrlHandler, so it checks
     * mWebView for null because onDestroy may have cleared it in the meantime, and it skips any
     * url that UrlFilter blocks.
     */
    private Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null && !UrlFilter.isBlocked(url)) {
                mWebView.loadUrl(url);
            }
        }
    };

    private ImageView imageViewAdd ;
    private TextView tvAdd;
    private LinearLayout linearlayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_parents_said;
    }

    @Override
    protected void findWidgets() {
        initView(mView);
    }

    @Override
    protected void initComponent() {

    }

    /**
     * Besides role and session, stores imageFilePath so the camera result can still find its file
     * if the fragment is recreated while the camera app is in front.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("role", role);
        outState.putString("session", BaseApplication.getSession());
        outState.putString("imageFilePath", imageFilePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only imageFilePath is restored here; onActivityResult needs it to build the upload File,
        // and without it the path would be null after recreation.
        if (savedInstanceState != null) {
            imageFilePath = savedInstanceState.getString("imageFilePath");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the app is flagged as returning from the background, the flag is cleared and the
        // notification with id 0 is cancelled, so this runs once per return.
        if(BaseApplication.getBaseApplication().getIsAppOnBackgroud()){
            BaseApplication.getBaseApplication().setIsAppOnBackgroud(false);
            NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(getActivity().NOTIFICATION_SERVICE);
            notificationManager.cancel(0);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from linearlayout before it is destroyed, then nulled so the
        // delayed loader and the camera upload callback can tell it is gone.
        mWebView.freeMemory();
        linearlayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
    }

    /**
     * 创建view
     *
     * @param view
     */
    private void initView(View view) {
        // Set before authenticationRequest below, which sends it.
        appId = "620";
        pullToRefreshWeb = (PullToRefreshWebView) view.findViewById(R.id.pullToRefreshWeb);
        pullToRefreshWeb.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WebView> refreshView) {
                // A manual refresh re-arms the single automatic retry in onReceivedError.
                authRetried = false;
                authenticationRequest();
            }
        });
        imageViewAdd = (ImageView) view.findViewById(R.id.image_add);
        tvAdd = (TextView) view.findViewById(R.id.tv_add);
        mWebView = pullToRefreshWeb.getRefreshableView();
        linearlayout = (LinearLayout) view.findViewById(R.id.linearlayout);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new MyWebClinet();
        // Settings are applied before the first request, and the client is attached by addListener
        // right after; the page itself only loads later, from onGetResult.
        initWebView();
        authenticationRequest();
        addListener();
    }

    /**
     * 添加webview监听
     */
    private void addListener() {
        mWebView.setWebViewClient(mWebClient);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        // Network images stay blocked until onPageFinished lifts the block, so the first page
        // renders its text before any images.
        webSettings.setBlockNetworkImage(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        mWebView.setInitialScale(100);

        removeSearchBoxImpl();
    }


    /**
     * Extracts the payload after a qtapp prefix. For the two upload prefixes, the single character
     * after the prefix is parsed into picMaxCount and null is returned, so uploadImage/3 gives 3
     * and uploadImage/12 gives 1, while a non-digit throws NumberFormatException. For any other
     * prefix, the remainder is decoded with Base64Custom and parsed as a JSON object, and parse
     * errors reach the catch in shouldOverrideUrlLoading.
     */
    private JSONObject subStringForJson(String url, String type) {
        JSONObject jb = null;
        int subStringInt = type.length();
        if (type.equals("qtapp://api/uploadImage/") || type.equals("qtapp://api/uploadImageCamera/")) {
            picMaxCount = Integer.parseInt(url.substring(subStringInt,subStringInt+1));
        } else {
            String jsonString = url.substring(subStringInt);
            String result = new String(Base64Custom.decode(jsonString.getBytes()));
            jb = JSON.parseObject(result);
        }
        return jb;
    }

    private class MyWebClinet extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                                                          String url) {

            AppLogger.log(new Object[]{TAG, "shouldInterceptRequest url:" + url});

            // Blocked URLs get an empty text/html response instead of a network load; every other
            // request goes through the default handling.
            if (UrlFilter.isBlocked(url)) {
                return new WebResourceResponse("text/html", "UTF-8", myInputStream);
            }
            return super.shouldInterceptRequest(view, url);
        }

        // 空的响应内容
        private InputStream myInputStream = new InputStream() {
            // read returns -1 at once, so the response body is empty; the same stream object is
            // handed out for every blocked request.
            @Override
            public int read() throws IOException {
                return -1;
            }
        };

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Every URL is consumed here because true is always returned, so http, https and ftp
            // links are reloaded explicitly at the end. Checks run in order: openwebview and
            // uploadImageCamera are matched anywhere in the URL before the scheme test, so they
            // win over later branches. Any exception, including a bad payload, ends in a toast.
            JSONObject jb = null;
            Uri uri = Uri.parse(url);
            try {
                if (url.contains("qtapp://api/openwebview/")) {// 跳转原生

                    String type = "qtapp://api/openwebview/";
                    // The payload is a Base64Custom-encoded JSON object with title and url; an
                    // empty url opens nothing.
                    jb = subStringForJson(url, type);
                    String title = jb.getString("title");
                    String toUrl = jb.getString("url");
                    if (!TextUtils.isEmpty(toUrl)) {

                        IntentHelper.openWebView(mActivity, title, toUrl, 0);
                    }
                } else if (url.contains("qtapp://api/uploadImageCamera/")) {// 弹出选择图片框
                    String type = "qtapp://api/uploadImageCamera/";
                    // Returns null here; the call only sets picMaxCount, which requestAlbum later
                    // passes to the picker.
                    jb = subStringForJson(url, type);
                    ImageUploadHelper.prepare(mActivity);
                    menuWindow = new SelectPicPopupWindow(mActivity, itemsOnClick);
                    menuWindow.showAtLocation(linearlayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                } else if (!(uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("ftp"))) {
                    if (url.contains("qtapp://api/camera/")) {
                        requestCamera();
                    }else if (url.contains("qtapp://api/nav")) {
                        // The nav payload is a Base64Custom-encoded JSON array. Every element is
                        // fetched in the loop, but only the first one configures the action
                        // button.
                        String jsonString = url.substring("qtapp://api/nav/".length());
                        byte[] bt = Base64Custom.decode(jsonString.getBytes());
                        final String result = new String(bt);
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray != null && jsonArray.length() != 0){
                            for (int i = 0; i<jsonArray.length(); i++) {
                                org.json.JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (i == 0) {
                                    final String text = jsonObject.getString("text");
                                    final String action = jsonObject.getString("action");
                                    if (jsonObject.has("iconUrl")) {
                                        final String iconUrl = jsonObject.getString("iconUrl");
                                        // Falls back to the text label when iconUrl is empty or
                                        // not recognised as an image, and both views become
                                        // visible in that case. The action name is stored as the
                                        // view tag, and a click runs it as a JavaScript function
                                        // with no arguments, so action share runs
                                        // javascript:share().
                                        if (StringUtil.isEmpty(iconUrl) || !UiUtil.isImageUrl(iconUrl)) {
                                            imageViewAdd.setVisibility(View.VISIBLE);
                                            tvAdd.setVisibility(View.VISIBLE);
                                            tvAdd.setTag(action);
                                            tvAdd.setText(text);
                                            tvAdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mWebView.loadUrl("javascript:" + tvAdd.getTag() + "()");
                                                }
                                            });
                                        } else {
                                            // A usable icon hides the label and loads the icon
                                            // into imageViewAdd, which then carries the action
                                            // instead.
                                            tvAdd.setVisibility(View.GONE);
                                            imageViewAdd.setVisibility(View.VISIBLE);
                                            imageViewAdd.setTag(action);
                                            UilLoader.displayImage(iconUrl, imageViewAdd);
                                            imageViewAdd.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mWebView.loadUrl("javascript:" + imageViewAdd.getTag() + "()");
                                                }
                                            });
                                        }
                                    } else {
                                        // Without iconUrl the text label is used, the same as for
                                        // an unusable icon.
                                        imageViewAdd.setVisibility(View.VISIBLE);
                                        tvAdd.setVisibility(View.VISIBLE);
                                        tvAdd.setTag(action);
                                        tvAdd.setText(text);
                                        tvAdd.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                mWebView.loadUrl("javascript:" + tvAdd.getTag() + "()");
                                            }
                                        });
                                    }
                                }
                            }
                        } else {
                            // An empty array hides only the icon view; tvAdd keeps whatever state
                            // it had before.
                            imageViewAdd.setVisibility(View.GONE);
                        }
                    } else if (url.contains("qtapp://api/call/")) {
                        String type = "qtapp://api/call/";
                        // Only a call payload whose type is the string 11 does anything: it opens
                        // ActivityNames.newsLoginActivity with selected_index 1.
                        jb = subStringForJson(url, type);
                        if (jb.containsKey("type") && jb.getString("type").equals("11")) {
                            Bundle bundle = new Bundle();
                            bundle.putInt("selected_index",1);
                            ActivityNavigator.startActivityWithExtras(mActivity, ActivityNames.newsLoginActivity, bundle);
                        }
                    }
                } else {
                    // Ordinary web links load in the same WebView.
                    view.loadUrl(url);
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.show(mContext, "数据异常！");
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Lifts the image block set in initWebView once the page has loaded, then ends both
            // the progress dialog and the pull-to-refresh animation.
            webSettings.setBlockNetworkImage(false);
            ProgressDialogHelper.dismissProgress();
            pullToRefreshWeb.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            pullToRefreshWeb.onRefreshComplete();
            // The first load error triggers one fresh authentication, which may return a new url.
            // Later errors are left alone until the next pull-to-refresh resets authRetried, which
            // keeps an error and retry loop from repeating endlessly.
            if (!authRetried) {
                authRetried = true;
                authenticationRequest();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    /**
     * Created anew for each uploadImageCamera link; itemsOnClick dismisses it.
     */
    SelectPicPopupWindow menuWindow;
    /**
     * Maximum number of pictures for the album picker, taken from the single digit of the last
     * upload link; it stays 0 until such a link arrives.
     */
    int picMaxCount = 0;
    /**
     * Path of the file the camera writes to; requestCamera sets it and onActivityResult reads it.
     */
    private String imageFilePath;

    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is dismissed before either branch starts, so it is already gone when the
            // picker or camera returns.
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
     * Opens the picture selector for result CODE_ALBUM with picMaxCount as the limit; its result
     * extras are read in onActivityResult.
     */
    private void requestAlbum() {
        Bundle bd = new Bundle();
        bd.putString("formIdentify", "BrowserActivity");
        bd.putInt("pictureMaxCount",picMaxCount);
        IntentHelper.startActivityForResultWithBundle(mActivity, SelectPicPopupActivity.class, CODE_ALBUM, bd);
    }

    /**
     * EasyPermissions calls this method again once the camera permission is granted for
     * REQUEST_CODE_CAMERA, so the photo starts without a second tap. If the permission is already
     * held, it starts the camera at once and keeps the returned file path.
     */
    @AfterPermissionGranted(REQUEST_CODE_CAMERA)
    private void requestCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(mContext, perms)) {
            imageFilePath = IntentHelper.takePhotoFromFragment(this, CODE_CAMERA);
        } else {
            EasyPermissions.requestPermissions(this, "需要授权摄像头权限才能使用拍照解题功能",
                    REQUEST_CODE_CAMERA, perms);
        }
    }

    /**
     * Shows a progress dialog and requests the page address for appId; the reply arrives in this
     * fragment's onGetResult, which dismisses the dialog.
     */
    private void authenticationRequest() {
        ProgressDialogHelper.showProgress(mContext, "正在加载...");
        FoundRequestApi.getInstance().HtmlOnceEnter(
                mContext, appId, this);
    }

    // 回调刷新数据
    @Override
    public void onGetResult(String enc, String s, org.json.JSONObject jb, int errorCode) throws JSONException {
        // Only code 10082 with state 1 yields a url. A state other than 1 shows the server's msg,
        // any other code with errorCode 0 is ignored, and a failed request or null body shows a
        // generic toast.
        ProgressDialogHelper.dismissProgress();
        pullToRefreshWeb.onRefreshComplete();
        if (errorCode == 0 && jb != null) {
            if (s.equals("10082")) {
                if (jb.getInt("state") == 1) {
                    url = jb.getString("url");
                    // Pending loads are cancelled first, so several quick replies collapse into a
                    // single load of the latest url, 500 ms after the last reply.
                    mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                    mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                } else {
                    ToastUtil.show(mContext, jb.getString("msg"));
                }
            }
        } else {
            ToastUtil.show(mContext, mContext.getString(cn.teltaren.xxt.R.string.toast_msg_get_fail));
        }
    }


    // Hides the SearchBox app implementation if present.
    private boolean removeSearchBoxImpl() {
        // Applies on API 11 up to but not including 17, removing the searchBoxJavaBridge_
        // interface there; it returns true only when the interface was removed.
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    private boolean hasHoneycomb() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }

    private boolean hasJellyBeanMR1() {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    }

    /**
     * Request codes for startActivityForResult, kept separate from REQUEST_CODE_CAMERA above,
     * which is the permission request code.
     */
    private final static int CODE_ALBUM = 1;
    private final static int CODE_CAMERA = 2;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so the page gets no callback.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CODE_CAMERA) {
                File imageFile = new File(imageFilePath);
                // The upload path is album/userId/userId/userType under SENDIMAGE_URL, so user 42
                // of type 2 gives SENDIMAGE_URL/album/42/42/2.
                String type = "album/" + role.getUserId() + "/" + role.getUserId() + "/" + role.getUserType();
                String url = URLHelper.SENDIMAGE_URL + "/" + type;
                ImageSendRequestApi.getInstance().imageSendMobileForGd(mContext, url, imageFile, new ResultCallback() {
                    @Override
                    public void onGetResult(String enc, String code, org.json.JSONObject json, int errorCode) {
                        if (errorCode == 0 && json != null) {
                            try {
                                // Each returned address is wrapped as a one-element JSON array
                                // literal. With thumb a.jpg and original b.jpg, the page receives
                                // uploadImage(["b.jpg"],["a.jpg"]), original first.
                                String thumb = "[\"" + json.getString("thumb") + "\"]";
                                String original = "[\"" + json.getString("original") + "\"]";
                                // mWebView is checked because the upload finishes asynchronously
                                // and onDestroy may already have run.
                                if (mWebView != null) {
                                    mWebView.loadUrl("javascript:uploadImage(" + original + "," + thumb + ")");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else if (requestCode == CODE_ALBUM) {
                // The picker's extras go into the call unchanged, so they must already be
                // JavaScript literals, such as arrays of strings.
                String original = data.getStringExtra("original");
                String thumb = data.getStringExtra("thumb");
                mWebView.loadUrl("javascript:uploadImage(" + original + "," + thumb + ")");
            }

        }
    }
}
