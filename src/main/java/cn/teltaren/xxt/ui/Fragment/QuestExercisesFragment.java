package cn.teltaren.xxt.ui.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.ssp.util.LogUtil;
import com.app.base.text.net.NetworkUtil;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.image.DrawableConverter;
import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.intent.IntentStaticString;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.ssp.xxtUitl.url.UrlBlacklist;
import cn.teltaren.xxt.config.ApiConfig;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.ui.BrowserActivity;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import cn.teltaren.xxt.R;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for both the page-address request and the image uploads, and as the click
 * listener for the refresh button.
 */
public class QuestExercisesFragment extends BaseFragment implements View.OnClickListener,ResultCallback{

    public static final String TAG = "QuestExercisesFragment";

    public static final String TITLE = "title";
    /**
     * Also used as the key for the page address in the Bundle passed to BrowserActivity.
     */
    public static final String URL ="url";
    
    private TextView mTitleBar;
    
    private LinearLayout linearlayout;
    
    /**
     * Set to null in onDestroy, so the delayed load and the upload callbacks check it before use.
     */
    WebView mWebView;

    /**
     * Chooses which page function MyCenterReceiver calls: uploadImage when true, getPhotoUrls when
     * false.
     */
    boolean qtType = false;
    private static final int RESULT_REQUEST_CODE = 2;
    /**
     * Path where the camera app writes the photo, read back in onActivityResult; it gets a new
     * timestamped name before every capture.
     */
    String ImageFilePath;
    /**
     * Upper limit on pictures handed to the picker, taken from the page's qtapp links.
     */
    int picMaxCount = 0;
    AlertDialog alertDialog;
    
    private WebSettings webSettings;
    
    SelectPicPopupWindow menuWindow; //自定义弹出框   
    
    private IntentFilter intentFilter;  
    private MyCenterReceiver centerReceiver;
    
    private TextView tv_refreash;
    
    /**
     * Overwritten in onPageFinished with the address of the last page that finished loading.
     */
    private String refreashUrl = "http://login-host.example/sso/login.html";
    
    private MyWebClinet mWebClient;
    
    /**
     * Sent with every authentication request; initView sets it before the first request.
     */
    private String appId = "";
    /**
     * When non-empty, onActivityResult uploads the photo here; when empty or null it uses
     * ApiConfig.UPLOAD_URL.
     */
    String uploadImageUrl;
    /**
     * Written by onGetResult and read by loadUrlRunnable when it runs, so a later reply replaces
     * the address before the load happens.
     */
    String url = "";
    /**
     * Lets onReceivedError re-authenticate only once; the refresh button resets it.
     */
    private boolean authRetried = false;
    
    /**
     * Returns a fragment with an empty arguments Bundle; the page it shows comes later from the
     * request started in initView.
     */
    public static QuestExercisesFragment newInstance(String title, String url) {
        QuestExercisesFragment fragment = new QuestExercisesFragment();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }
    
    
    /**
     * All setup happens in initView, so it runs again each time the view is created.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_quest_answer, container, false);
        initView(v);
        return v;
    }
    
    /**
     * Order matters: the WebView is configured and the receiver registered before the request
     * starts. loadUrl always goes through postDelayed, so it cannot run before addListener has
     * attached the clients.
     */
    private void initView(View v){
        appId = "624";
        
        mTitleBar = (TextView) v.findViewById(R.id.title_bar);
        tv_refreash = (TextView) v.findViewById(R.id.tv_refreash);
        mWebView = (WebView)v.findViewById(R.id.pullToRefreshWeb);
        linearlayout = (LinearLayout)v.findViewById(R.id.linearlayout);
        
        mTitleBar.setText("解题");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebClient = new MyWebClinet();
        initWebView();
        initReceiver();
        authenticationRequest();
        addListener();
    }
    
    /**
     * 登录接口请求
     */
    private void authenticationRequest() {
        // This progress dialog is closed in onPageFinished once a page has loaded.
        DialogUtil.showProgressDialog(mContext, "正在加载...");
        // Replies come back to onGetResult in this fragment.
        FoundRequestApi.getInstance().HtmlOnceEnter(mContext, appId,
                QuestExercisesFragment.this);
    }


    private void addListener(){
        tv_refreash.setOnClickListener(this);
        mWebView.setWebViewClient(mWebClient);
        mWebView.setWebChromeClient(new MyWebChromeClient());
    }
    
    /**
     * Network images stay blocked until onPageFinished turns them back on, so scripts and text
     * load first. Wide viewport and overview mode are set to false and then to true, and the later
     * calls decide the result.
     */
    private void initWebView(){
        webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSavePassword(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setLoadWithOverviewMode(false);
        // 先载入JS代码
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
     * Both actions go through the app's local broadcast manager; only the picture action is acted
     * on in MyCenterReceiver. The receiver is unregistered in onDestroy.
     */
    private void initReceiver(){
        // 接受广播图片传来的url地址
        intentFilter = new IntentFilter("com.xxt.axw.send.pic");
        intentFilter.addAction("cn.teltaren.xxt.guangodng.refreshwebview");
        centerReceiver = new MyCenterReceiver();
        UIUtil.getLocalBroadcastManager(getActivity()).registerReceiver(centerReceiver,intentFilter);
    }
    
    
    /**
     * The WebView is detached from linearlayout before it is destroyed. Nulling the field makes a
     * pending loadUrlRunnable and late upload callbacks do nothing.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.freeMemory();
        linearlayout.removeView(mWebView);
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        UIUtil.getLocalBroadcastManager(getActivity()).unregisterReceiver(centerReceiver);
    }

    /**
     * Acts only when status is not 1, resultJson is present and serviceCode is "10082". getString
     * throws JSONException if "url" is missing. Removing the pending runnable before posting keeps
     * one load queued, so two replies within 500 ms load only the last address.
     */
    @Override
    public void onGetResult(String requestName, String serviceCode,JSONObject resultJson, int status) throws JSONException {
        if (status != 1) {
            if (resultJson != null) {
                if (serviceCode.equals("10082")) {
                    url = resultJson.getString("url");
                    mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                    mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                }
            }
        }
    }

    /**
     * Shared by onGetResult and shouldInterceptRequest so that both schedule the same delayed
     * load.
     */
    private Handler mLoadUrlHandler = new Handler();
    /**
     * Reads url when it runs, not when it is posted, so it always loads the latest address.
     */
    private Runnable loadUrlRunnable = new Runnable() {
        @Override
        public void run() {
            if (mWebView != null)
                mWebView.loadUrl(url);
        }
    };
    
    /**
     * Refresh clears authRetried so a new failure can retry once more, then repeats the whole
     * authentication request instead of reloading refreashUrl.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_refreash) {
            authRetried = false;
            authenticationRequest();
        }
    }
    
    
    /**
     * Removes the searchBoxJavaBridge_ JavaScript interface only on API levels from Honeycomb up
     * to but not including Jelly Bean MR1, and returns whether it did.
     */
    private boolean removeSearchBoxImpl() {
        if (hasHoneycomb() && !hasJellyBeanMR1()) {
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            return true;
        }
        return false;
    }

    
    private boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    private boolean hasJellyBeanMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
    }
    
    /**
     * Turns page navigations into native actions and reacts to page loads and errors.
     */
    class MyWebClinet extends WebViewClient{

        private MyWebClinet() {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            try {
                /**
                 * 打开原生H5页面
                 */
                if (url != null && url.contains("qtapp://api/openwebview/")) {
               
                    // The payload starts right after the prefix length, so the prefix must be at
                    // the start of the link. It is decoded with Base64Custom and parsed as JSON.
                    // "title" is required and "isShowBack" defaults to true.
                    byte byt[] = Base64Custom.decode(url.substring("qtapp://api/openwebview/".length()).getBytes());
                    String jsonStr = new String(byt);
                    JSONObject json = new JSONObject(jsonStr);
                    String title = json.getString("title");
                    boolean isShowBack = true;
                    if (json.has("isShowBack")) {
                        isShowBack = json.getBoolean("isShowBack");
                    }

                    Intent intent = new Intent(getActivity(), BrowserActivity.class);
                    Bundle bundle = new Bundle();
                    // No activity starts when "url" is missing or null.
                    if(!json.isNull("url")){
                        bundle.putString(URL, json.getString("url"));
                        bundle.putString("from", "JxCircle");
                        bundle.putBoolean("isShowBack", isShowBack);
                        bundle.putString("title", title == null ? "" : title);
                        // Needed when the activity is started from a context that is not an
                        // Activity; here it also makes BrowserActivity start a new task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } else if(url != null && url.contains("qtapp://api/uploadImageCamera/")){
                 
                    int firstIndex = "qtapp://api/uploadImageCamera/".length();
                    String s = url.substring(firstIndex, firstIndex+1);
                    try{
                        picMaxCount = Integer.parseInt(s);
                    }catch(NumberFormatException e){
                    }
                    // Hides the soft keyboard before the popup opens, then returns focus to the
                    // WebView.
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                    if (imm.isActive()) {  
                        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);// 隐藏软键盘
                        mWebView.requestFocus();
                    }  
                    // Choices in the popup are handled by itemsOnClick; this menu is anchored to
                    // linearlayout.
                    menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);  
                    menuWindow.showAtLocation(
                        linearlayout,                 
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);  
                } else if (uri.getScheme().equalsIgnoreCase("http") || uri.getScheme().equalsIgnoreCase("https") || uri.getScheme().equalsIgnoreCase("ftp")) {
                    view.loadUrl(url);
                } else if(url != null && url.contains("qtapp://api/camera")){ 
                    // uploadImageUrl is cleared so onActivityResult sends this photo to
                    // ApiConfig.UPLOAD_URL.
                    qtType = true;
                    uploadImageUrl = null;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);   
                    ImageFilePath = AppCacheDirUtil.getPictureDir(mContext)+File.separator+DateUtil.getYYmmddhhmmss(new Date())+".jpg";
                    // EXTRA_OUTPUT makes the camera app write the full image to ImageFilePath,
                    // which onActivityResult reads later.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageFilePath)));  
                    startActivityForResult(intent, RESULT_REQUEST_CODE);
                
                } else if(url.contains("qtapp://api/alert")){
                
                    // The payload is decoded JSON with required "title" and "msg".
                    String alertStr = url.substring("qtapp://api/alert/".length());
                    byte byt[] = Base64Custom.decode(alertStr.getBytes());
                    String jsonStr = new String(byt);
                    JSONObject json = new JSONObject(jsonStr);
                    String title = json.getString("title");
                    String msg = json.getString("msg");
                
                    alertDialog = new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(msg)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        // Dismisses through the alertDialog field, which at that
                                        // point holds the dialog just built.
                                        alertDialog.dismiss();
                                    }
                                }).create();
                    alertDialog.show();
                } else if(url != null && url.contains("qtapp://api/third_party_service/uploadImageCamera/")){
                    // "maxCount" and "url" come from the decoded JSON. If parsing fails, the error
                    // is ignored and the previous values stay.
                    String s = url.substring("qtapp://api/third_party_service/uploadImageCamera/".length());
                    byte byt[] = Base64Custom.decode(s.getBytes());
                    String jsonStr = new String(byt);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        picMaxCount = json.getInt("maxCount");
                        uploadImageUrl = json.getString("url");
                    } catch (Exception e) {
                    }
                    // A maxCount of 0 means no more pictures are allowed, so the user sees a toast
                    // instead of the menu. For example, {"maxCount":0} shows the toast.
                    if(picMaxCount == 0){
                        Toast.makeText(getActivity(), "已经达到图片最大张数", Toast.LENGTH_SHORT).show();
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                        if (imm.isActive()) {  
                            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);// 隐藏软键盘
                            mWebView.requestFocus();
                        }  
                        menuWindow = new SelectPicPopupWindow(getActivity(), itemsOnClick);  
                        menuWindow.showAtLocation(
                            tv_refreash,                 
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);   
                    }
                } else if(url != null && url.contains("qtapp://api/third_party_service/camera")){
                    // Only "url" is read. If parsing fails, the earlier uploadImageUrl stays, and
                    // the photo goes to that address or to the default one.
                    String s = url.substring("qtapp://api/third_party_service/camera/".length());
                    byte byt[] = Base64Custom.decode(s.getBytes());
                    String jsonStr = new String(byt);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        uploadImageUrl = json.getString("url");
                    } catch (Exception e) {
                    }
                    qtType = true;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    ImageFilePath = AppCacheDirUtil.getPictureDir(mContext)+File.separator+DateUtil.getYYmmddhhmmss(new Date())+".jpg";
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageFilePath)));  
                    startActivityForResult(intent, RESULT_REQUEST_CODE);
                
                } else if(url != null && url.contains("qtapp://api/third_party_service/uploadImage")){
                    String s = url.substring("qtapp://api/third_party_service/uploadImage/".length());
                    byte byt[] = Base64Custom.decode(s.getBytes());
                    String jsonStr = new String(byt);
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        picMaxCount = json.getInt("maxCount");
                        uploadImageUrl = json.getString("url");
                    } catch (Exception e) {
                    }
                
                    // With qtType false, the picker's broadcast reply is passed to getPhotoUrls
                    // instead of uploadImage.
                    qtType = false;
                    Bundle bundle = new Bundle();
                    bundle.putString("formIdentify", "BrowserActivity");
                    bundle.putInt("pictureMaxCount", picMaxCount);
                    bundle.putString("uploadUrl", uploadImageUrl);
                    ActivityNavigator.startActivityWithExtras(getActivity(), IntentStaticString.PickPictureActivityStr, bundle);
                }
            
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast(mContext, "数据异常！");
            }
            return true;
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,String url) {
            LogUtil.showLog("xinw4", "shouldInterceptRequest url:"+url);
            WebResourceResponse response = null;
            if (UrlBlacklist.isInUrlBlacklist(url)) {
                // in blacklist, do intercept
                mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
                mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);
                response = new WebResourceResponse(null, null, null);
            } else {
                // not in blacklist, load this request normally.
                response = super.shouldInterceptRequest(view, url);
            }
            
            return response;
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refreashUrl = url;
            webSettings.setBlockNetworkImage(false);  // 开启网络
            DialogUtil.closeProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
            if (!authRetried) {
                authRetried = true;
                authenticationRequest();
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
    }
    
    /**
     * Shows the page title in the title bar in place of the fixed heading.
     */
    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            String tempTitle = title;
            // Titles longer than six characters are cut to six plus "...". For example, "ABCDEFGH"
            // becomes "ABCDEF...".
            if(tempTitle.length()>6){
                tempTitle=tempTitle.substring(0, 6)+"...";
            }
            mTitleBar.setText(tempTitle);
        }
    }
    
    /**
     * Both choices set qtType to true, so picker results arriving by broadcast go to uploadImage.
     * Taking a photo keeps uploadImageUrl as the link handler left it.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){  
        public void onClick(View v) {  
            menuWindow.dismiss();  
            int id = v.getId();
            qtType = true;
            if (id == R.id.btn_take_photo) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ImageFilePath = AppCacheDirUtil.getPictureDir(mContext)+File.separator+DateUtil.getYYmmddhhmmss(new Date())+".jpg";
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(ImageFilePath)));  
                startActivityForResult(intent, RESULT_REQUEST_CODE);
            } else if (id == R.id.btn_pick_photo) {
                Bundle bundle = new Bundle();
                bundle.putString("formIdentify", "BrowserActivity");
                bundle.putInt("pictureMaxCount", picMaxCount);
                bundle.putString("uploadUrl", uploadImageUrl);
                ActivityNavigator.startActivityWithExtras(getActivity(), IntentStaticString.PickPictureActivityStr, bundle);
            }
        }
    };
    
    /**
     * Runs for every result other than RESULT_CANCELED. The photo at ImageFilePath goes to
     * uploadImageUrl when that is non-empty, otherwise to ApiConfig.UPLOAD_URL. Any exception is
     * only logged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getActivity();
        try {
            if (resultCode != Activity.RESULT_CANCELED) {
                if (!TextUtils.isEmpty(uploadImageUrl)) {
                        File file = new File(ImageFilePath);
                        android.util.Log.i("BitmapUtils",
                                "图片初始大小:" + (file.length() / 1024) + "KB");
                        // The size uses integer kilobytes, so 512,500 bytes is 500 KB and stays as
                        // it is, while 513,024 bytes is 501 KB and gets compressed. After
                        // compression, file may point to a different file.
                        if (file.length() / 1024 > 500) {
                            if (NetworkUtil.isNetworkAvailableByWifi(mContext)) {
                                file = DrawableConverter.compressImage(
                                        mContext, ImageFilePath);
                            } else {
                                file = DrawableConverter.compressImage(mContext,
                                        ImageFilePath);
                            }
                            LogUtil.showLog(
                                    "BitmapUtils",
                                    "压缩后图片大小"
                                            + ((file.length() / 1024)));
                        }
                    // The callback wraps the reply's "original" value in a one-element JSON array.
                    // It passes that array as both arguments: "a.jpg" becomes
                    // uploadImage(["a.jpg"],["a.jpg"]).
                    ImageSendRequestApi.getInstance().imageSendMobileForGd(
                            getActivity(), uploadImageUrl, file,
                            new ResultCallback() {

                                @Override
                                public void onGetResult(String requstName,
                                        String serviceCode, JSONObject resultJson,
                                        int status) {
                                    try {
                                        // uploadImageUrl is checked again when the reply arrives,
                                        // so a link handled in the meantime can change which
                                        // branch runs. On this path the page is updated whatever
                                        // the status is.
                                        if (!TextUtils.isEmpty(uploadImageUrl)) {
                                            String images = "[\""
                                                    + resultJson
                                                            .getString("original")
                                                    + "\"]";
                                            String thumImages = images;
                                            if (mWebView != null)
                                                mWebView.loadUrl("javascript:uploadImage(" + images
                                                        + ","
                                                        + thumImages
                                                        + ")");
                                        } else {
                                            // On the default-address path the page is updated only
                                            // when status is not 1.
                                            if (status != 1) {
                                                String images = "[\""
                                                        + resultJson
                                                                .getString("original")
                                                        + "\"]";
                                                String thumImages = images;
                                                if (mWebView != null)
                                                    mWebView.loadUrl("javascript:uploadImage(" + images
                                                            + ","
                                                            + thumImages
                                                            + ")");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                } else {
                        File file = new File(ImageFilePath);
                        android.util.Log.i("BitmapUtils",
                                "图片初始大小:" + (file.length() / 1024) + "KB");
                        if (file.length() / 1024 > 500) {
                            if (NetworkUtil.isNetworkAvailableByWifi(mContext)) {
                                file = DrawableConverter.compressImage(
                                        mContext, ImageFilePath);
                            } else {
                                file = DrawableConverter.compressImage(mContext,
                                        ImageFilePath);
                            }
                            LogUtil.showLog(
                                    "BitmapUtils",
                                    "压缩后图片大小"
                                            + ((file.length() / 1024)));
                        }
                    // Same flow as above, but the photo goes to ApiConfig.UPLOAD_URL.
                    ImageSendRequestApi.getInstance().imageSendMobileForGd(
                            getActivity(), ApiConfig.UPLOAD_URL, file,
                            new ResultCallback() {

                                @Override
                                public void onGetResult(String requstName,
                                        String serviceCode, JSONObject resultJson,
                                        int status) {
                                    try {
                                        if (!TextUtils.isEmpty(uploadImageUrl)) {
                                            String images = "[\""
                                                    + resultJson
                                                            .getString("original")
                                                    + "\"]";
                                            String thumImages = images;
                                            if (mWebView != null)
                                                mWebView.loadUrl("javascript:uploadImage(" + images
                                                        + ","
                                                        + thumImages
                                                        + ")");
                                        } else {
                                            if (status != 1) {
                                                String images = "[\""
                                                        + resultJson
                                                                .getString("original")
                                                        + "\"]";
                                                String thumImages = images;
                                                if (mWebView != null)
                                                    mWebView.loadUrl("javascript:uploadImage(" + images
                                                            + ","
                                                            + thumImages
                                                            + ")");
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Receives picture choices as broadcasts. The "images" and "thumImages" extras are placed into
     * the JavaScript call as they are, so the sender must supply valid JavaScript expressions such
     * as array literals.
     */
    public class MyCenterReceiver extends  BroadcastReceiver  {  
        
        public void onReceive(Context context, Intent intent) {  
            
            String action = intent.getAction();
            if ("com.xxt.axw.send.pic".equals(action)) {
                String images = intent.getStringExtra("images");
                String thumImages = intent.getStringExtra("thumImages");
                // qtType was set by the menu or the link that started the choice, so the result
                // goes to the page function that request expects.
                if (qtType) {
                    mWebView.loadUrl("javascript:uploadImage(" + images + "," + thumImages + ")");
                } else {
                    mWebView.loadUrl("javascript:getPhotoUrls(" + images + ")");
                }
            }
        }  

    }
}
