package cn.teltaren.xxt.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.log.AppLogger;
import app.common.PermissionHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.core.base.common.file.FileCopyUtil;
import app.common.storage.AppCacheDirUtil;
import app.core.lib.common.screen.AppVersionUtil;
import app.image.DrawableConverter;
import app.common.base.ui.image.ImageLoader;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;
import app.text.time.DateFormatUtil;
import common.app.base.util.json.JsonParser;
import core.app.base.util.image.ImageOptions;
import app.text2.TextHelper;
import app.ui.UiUtil;
import app.common.base.util.web.UrlFilter;
import async.task.BackgroundTask;
import async.task.TaskExecutor;

import cn.teltaren.ssp.util.encryption.CipherUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.bean.ImageBean;
import cn.teltaren.xxt.bean.Photos;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.classalbum.ClassAlbumRequestApi;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.http.homeschoole.HomeschooleRequestApi;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.media.image.ImageSendRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.service.APKDownloadService;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * The activity is its own click listener, network callback, permission callback and file-chooser
 * target. MyWebChromeClient hands file requests back here through OpenFileChooserCallBack, and
 * many requests pass `this` so replies land in onGetResult.
 */
public class BrowserActivity extends BaseActivity implements OnClickListener, ResultCallback, EasyPermissions.PermissionCallbacks, OpenFileChooserCallBack {

	//跳转页面权限区分
	public static final int FROM_LOGIN = 4; 	// 跳转到登陆页面
	/**
	 * The from_type extra is compared with these values. Golden-bean, homework and business change
	 * setup in initView. Teacher-answer changes the share bundle. FROM_LOGIN changes back, close
	 * and onResume behaviour.
	 */
	public static final int FROM_GOLDEN_BEAN = 2; // 跳转到金豆商城
	public static final int FROM_TAB_TEACHER_ANSWER = 5; // 老师解答
	public static final int FROM_Electronic_Homework = 6; // 电子作业
	public static final int FROM_BUSINESS_URL = 7;//跳转管家平台

	private static final String TAG = "BrowserActivity";

	private static final int CODE_REQUEST = 1;
    /**
     * Used only when the picker is opened from showOptions, that is, mode 1. Their results are
     * what the WebView file-chooser callbacks receive at the end of onActivityResult; the other
     * paths use the literal codes 100, 101, 200 and 3.
     */
    private static final int CODE_OPEN_ALBUM = 102;
     private static final int CODE_OPEN_CAMERA = 103;

     /**
      * Bitmap file written by handler message 3. It is kept so the 100510 success branch of
      * onGetResult can delete it after the share completes.
      */
     private File file;

	/**
	 * Intent extra keys read in initView. When THREEURL is present, asyncForData loads it with a
	 * token appended instead of loading URL.
	 */
	public static final String THREEURL = "threeURL";
	public static final String URL = "url";
	public static final String TITLE = "title";
	public static final String DESC = "desc";
	public static final String RECORD_URL = "record_url";
	private String mTitle = "";// 标题
	private String mDesc = "";// 描述
	private String url = "";// URL
	private String threeUrl = "";// URL

	private Bundle bundle;

	private WebView webView;
	private WebSettings webSettings;

	private TextView title;
	private RelativeLayout rl_webview_container;

	private ProgressBar progressbar;
	private TextView btnH5_one;
	private TextView btnH5_two;
	private ImageView btn_vip;
	private Toolbar titleLayout;

	/**
	 * Read from the "from_type" extra; Bundle.getInt returns 0 when the key is absent, which
	 * matches none of the FROM_ constants.
	 */
	private int fromType;// 登录,用户判断从哪便跳转来的

	AlertDialog alertDialog;

	/**
	 * Pending file-chooser callbacks from the WebView: the single-Uri form for openFileChooser and
	 * the array form for onShowFileChooser. Each is answered and then set to null, either in
	 * setUploadMsgNull or at the end of onActivityResult.
	 */
	private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    /**
     * Handler message 4 parses this with Integer.parseInt and the 10042 branch uses
     * Long.parseLong, so it must hold a numeric string before either runs.
     */
    String classId;

    /**
     * Path of the photo to upload. openCamera sets it to the capture target, the picker result for
     * code 101 sets it, and request code 3 may replace it with the crop output;
     * uploadImage(String, boolean) compresses whatever it holds.
     */
    private String imageFilePath;
    /**
     * Taken from the page payload; 1 means the image is cropped through IntentHelper.cropPicture
     * before the upload.
     */
    private int isCrop;
    /**
     * Set to true only by the third_party_service handlers and never reset, so after one such call
     * every later camera or picker result goes to the custom upload path.
     */
    private boolean isQuestion;
    /**
     * Upload endpoint supplied by the page payload. It is passed to the picker and used as the
     * target when isCustomUrl is true.
     */
    private String uploadImageUrl;

	/**
	 * Filled by the DownloadListener and read by downloadFile. downloadFile can run again after
	 * the storage permission is granted, so these values must persist until then.
	 */
	private String download_file_url;
	private String download_file_name;

	/**
	 * Output path returned by cropPicture. When the crop result (request code 3) arrives it
	 * replaces imageFilePath, unless it is empty.
	 */
	private String smallPath;

	Intent intent;
	String wish;
	
	/**
	 * Raw JSON text from the "allClass" extra, spliced unquoted into getClasses(...) when a page
	 * URL containing 2015card finishes. If the extra is absent, the script becomes
	 * "javascript:getClasses(null);".
	 */
	private String allClass=null;


	/**
	 * -1 means idle and 0 means uploadImage(File) is waiting for a reply. onGetResult checks this
	 * before the request codes, so the next successful reply is treated as the image upload result
	 * and the field is reset to -1.
	 */
	private int isSendPic = -1; // 是否是发送图片到班级圈 

	/**
	 * Holds the single uploaded image. It is cleared and refilled before message 4, then read back
	 * by index 0 in the 10042 branch.
	 */
	List<Image> images = new ArrayList<Image>();

	private String myRecordUrl; // 我的记录地址

	/**
	 * The picker mode is stored here across a permission request, so onPermissionsGranted reopens
	 * the same kind of picker. 1 is the system picker feeding the file chooser; 0 is the in-app
	 * flow feeding uploads.
	 */
	private int type_album,type_camera;

	/**
	 * Handler() binds to the looper of the thread that builds the activity, the main thread, so
	 * the loadImage worker posts its UI work here. Message codes: 1 and -1 are toasts, 3 saves and
	 * uploads a bitmap, 4 shares to the class, 7 checks for updates, and 8, 9 and 10 report
	 * loadImage outcomes.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(BrowserActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
			} else if (msg.what == -1) {
				Toast.makeText(BrowserActivity.this, "收藏失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == 3) {
				// msg.obj must be a Bitmap. It is written to external storage and sent to
				// uploadImage(File), whose reply chains through onGetResult into message 4.
				Bitmap bitmap = (Bitmap) msg.obj;
				String path = saveBitmap(bitmap);
				file = new File(path);
				uploadImage(file);
			}
			else if (msg.what == 4) {// 上传班级圈

				// Sent by onGetResult after the upload reply fills images. A successful reply with
				// code 10042 then uploads the same image to the class album.
				HomeschooleRequestApi.getInstance().axwShare(BrowserActivity.this,wish, 2, 1, Integer.parseInt(classId),0,0,images,null,0,BrowserActivity.this );

				AppLogger.log(TAG,"上传班级Id:"+Integer.parseInt(classId));
			}else if(msg.what == 7) {
				// Sent by the prompt dialog when the user submits text that differs from the
				// page's default value.
				AppVersionUtil.checkUpdate(BrowserActivity.this);
			}else if (msg.what==8){
				ProgressDialogHelper.dismissProgress();
				// msg.obj is the saved path. The scan broadcast asks the media scanner to index
				// the new file so gallery apps list it.
				String savePath = (String)msg.obj;
				Toast.makeText(mContext, "保存图片成功，路径为："+savePath,Toast.LENGTH_LONG).show();
				Uri uri = Uri.fromFile(new File(savePath));
				Intent intentSave = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				BrowserActivity.this.sendBroadcast(intentSave);
			}else if (msg.what==9){
				ProgressDialogHelper.dismissProgress();
				ToastUtil.show(mContext,"图片下载失败！");
			}else if (msg.what==10){
				ProgressDialogHelper.dismissProgress();
				ToastUtil.show(mContext,"图片保存失败！");
			}
		}

	};

	/**
	 * Passes the user's profile to the page by calling its getAppUserInfo function. This happens
	 * only when the current URL starts with ROOT_URL followed directly by "/": ROOT_URL + "/page"
	 * passes, while ROOT_URL + "x.com" fails. isInstalledApp is 1 when IntentHelper.canResolveUri
	 * accepts selectPackage, otherwise 0.
	 */
	private void getAppUserInfo(String selectPackage) {
		// 用户资料只交给应用服务器自己的页面
		String page = webView.getUrl();
		if (page == null || !page.startsWith(URLHelper.ROOT_URL + "/")) {
			return;
		}
		boolean installed = IntentHelper.canResolveUri(this, selectPackage);

		int installCode = 0;
		if (installed) {
			installCode = 1;
		}

		try {
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("userId", "" + role.getUserId());
			jsonObject.put("cityId", role.getAreaAbb());
			jsonObject.put("role", role.getUserType());
			jsonObject.put("school", role.getSchoolName());
			jsonObject.put("schoolId", "" + role.getSchoolId());
			jsonObject.put("classId", "" + role.getClassId());
			jsonObject.put("phone", role.getPhone());
			jsonObject.put("isInstalledApp", installCode);
			// The JSON text is placed unquoted, so the page receives an object literal. The ids
			// were turned into strings above by prefixing "".
			String script = "javascript:getAppUserInfo(" + jsonObject.toString() + ")";
			webView.loadUrl(script);
		} catch (Exception e) {
			AppLogger.log(TAG, e.toString());
		}
	}

	private boolean hasHoneycomb() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean hasJellyBeanMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}

	/**
	 * Removes the searchBoxJavaBridge_ interface only on API levels from HONEYCOMB up to, but not
	 * including, JELLY_BEAN_MR1, and returns whether it did so.
	 */
	private boolean removeSearchBoxImpl() {
		if (hasHoneycomb() && !hasJellyBeanMR1()) {
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			return true;
		}
		return false;
	}

    /**
     * Downloads and stores the image on a background task. The file is named from the URL, or
     * "xxt_" plus a generated name when the URL gives none, and saved as .jpg in the cache dir.
     * Separate try blocks report a download failure as message 9 and a save failure as message 10;
     * success sends message 8 with the path.
     */
    private void loadImage(final String mImageUrl) {
    	TaskExecutor.getInstance().execute(new BackgroundTask("BrowserLoadImageTask") {

			@Override
			public void doTask(Object parameter) {
				String name = FileCopyUtil.getFileNameFromUrl(mImageUrl);
				if(name==null||name.equals("")){
					name = "xxt_" + DateFormatUtil.generateName();
				}
				Bitmap bitmap = null;
				String savePath;
				try {
					bitmap = BitmapFactory.decodeStream(new URL(mImageUrl).openStream());
					savePath = AppCacheDirUtil.getCacheDir(BrowserActivity.this)+File.separator+name+".jpg";
				}catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(9);
					return;
				}
				try{
					ImageOptions.saveBitmap(bitmap,savePath);
					Message msg = handler.obtainMessage(8);
					msg.obj = savePath;
					handler.sendMessage(msg);
				}catch (Exception e){
					e.printStackTrace();
					handler.sendEmptyMessage(10);
					return;
				}
			}
    	});
	}
    
	/**
	 * Requires the intent field set by getIntentData. It reads the extras, wires the views,
	 * configures WebSettings, then registers the two JavaScript interfaces and both clients.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	private void initView() {

		bundle = intent.getExtras();
		if (bundle.containsKey(TITLE)) {
			mTitle = bundle.getString(TITLE);
		}
		if (bundle.containsKey(DESC)) {
			mDesc = bundle.getString(DESC);
		}
		if (bundle.containsKey(URL)) {
			url = bundle.getString(URL);
		}
		
		if (bundle.containsKey(THREEURL)) {
			threeUrl = bundle.getString(THREEURL);
		}

		// getString returns null when the key is absent; the record button handler guards with
		// TextUtils.isEmpty.
		myRecordUrl = bundle.getString(RECORD_URL);// 我的纪录跳转的地址

		rl_webview_container = (RelativeLayout) findViewById(R.id.rl_webview_container);

		progressbar = (ProgressBar) findViewById(R.id.progressbar);

		webView = (WebView) findViewById(R.id.webview);

		// Every download the page starts goes to APKDownloadService, with the Content-Disposition
		// header text used as the file name.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {


				download_file_url = url;
				download_file_name=contentDisposition;
				downloadFile();
			}
		});

		RelativeLayout btn_back = (RelativeLayout) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		findViewById(R.id.btn_back_close).setOnClickListener(this);
		title = (TextView) findViewById(R.id.title);
		if (!TextUtils.isEmpty(mTitle)) {
			title.setText(mTitle);
		}
        // The title view was already set above, so this swap does not change the text shown.
        if(url.contains("activity/luckyDraw")){
			mTitle = mDesc;
		}
		btn_vip = (ImageView)findViewById(R.id.btn_vip);

		titleLayout = (Toolbar) findView(R.id.browser_toolbar);
		titleLayout.setOnClickListener(this);
		// Homework pages trigger one HtmlOnceEnter request. Business pages request a URL, and the
		// 100035 reply loads it after 500 ms through loadUrlRunnable.
		if (null != bundle) {
			fromType = bundle.getInt("from_type");
			if (fromType == FROM_GOLDEN_BEAN) {// 从金豆商城跳过来的加载兑换记录
				TextView tv_duihuan_jilu = (TextView) findView(R.id.btn_duihuan_jilu_id);
				tv_duihuan_jilu.setVisibility(View.VISIBLE);
				tv_duihuan_jilu.setOnClickListener(this);

			} else if (fromType == FROM_Electronic_Homework) {
				// 根据接口，需要请求一次。
				FoundRequestApi.getInstance().HtmlOnceEnter(mContext,"623",this);
			}else if (fromType == FROM_BUSINESS_URL){
				LoginRequestApi.getInstance().getOpenBusinessUrl(BrowserActivity.this,this);
			}
		}
        btnH5_one = (TextView)findViewById(R.id.btn_h5_1_id);
        btnH5_two = (TextView)findViewById(R.id.btn_h5_2_id);
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowContentAccess(true);

		webSettings.setTextZoom(100);//设置页面缩放
		webSettings.setSavePassword(false);

		webSettings.setSupportZoom(false);

		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		// Network images stay blocked until onPageFinished unblocks them, so the page text renders
		// first.
		webSettings.setBlockNetworkImage(true);//异步加载图片

		webSettings.setPluginState(WebSettings.PluginState.ON);

        /*设置混合模式 也就是支持HTTP和HTTPS同时加载*/
		/*
		PluginState.ON_DEMAND: 支持按需加载插件，如果页面中含有对应的插件就会按需加载
		PluginState.ON: 明确开启插件
		PluginState.OFF: 明确关闭插件*/
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// On API 21 and above, this lets an HTTPS page load HTTP subresources.
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}

		// NARROW_COLUMNS is set further down, and the last call on WebSettings wins.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN); /*html适应屏幕*/
		webView.requestFocus();
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// getDir with mode 0 is MODE_PRIVATE, which creates the app-private directory if needed.
		String appCachePath = mContext.getDir("netCache", 0).getAbsolutePath();

		//开启application Cache
		webSettings.setAppCacheEnabled(true);
		//设置application cache的路径
		webSettings.setAppCachePath(appCachePath);
		//设置应用可以使用Application Caches的最大值，单位为byte
		webSettings.setAppCacheMaxSize(5 * 1024 * 1024);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		String dir = mContext.getDir("databases", 0).getPath();
		webSettings.setDatabasePath(dir);


		webView.setInitialScale(100);

		/*支持缩放*/
		webSettings.setBuiltInZoomControls(true);

		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);/*排版适应屏幕 */


        /*设置可以被显示的屏幕控制*/
		webSettings.setUseWideViewPort(true);

        /*设置默认为最大视图 使用屏幕分辨率的提供的html最大值适应屏幕 
        * 得到足够的html内容宽度*/
		webSettings.setLoadWithOverviewMode(true);


		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setDomStorageEnabled(true);
		/*移除系统注入的 searchBoxJavaBridge_ 接口*/
		removeSearchBoxImpl();

		// AndroidWebView only logs posted JSON. eduapp offers isInstalled, open and login to page
		// scripts, for example eduapp.isInstalled("pkg").
		webView.addJavascriptInterface(new HjyAppTrackInterface(), "AndroidWebView");
		webView.addJavascriptInterface(new GroupJSInteraction(), "eduapp");
		webView.setWebChromeClient(new MyWebChromeClient(BrowserActivity.this));
		webView.setWebViewClient(new MyWebViewClient());
	}

	/**
	 * Full-screen custom-view state shared by onShowCustomView and onHideCustomView; non-null
	 * while the WebView is swapped out of its parent.
	 */
	private WebChromeClient.CustomViewCallback myCallback = null;
	private View myView = null;



    /**
     * Shows page JavaScript dialogs as native dialogs, swaps the WebView for full-screen views,
     * and forwards file-chooser requests to the activity.
     */
    private class MyWebChromeClient extends WebChromeClient{
		private OpenFileChooserCallBack mOpenFileChooserCallBack;

		public MyWebChromeClient(OpenFileChooserCallBack mOpenFileChooserCallBack) {
			this.mOpenFileChooserCallBack = mOpenFileChooserCallBack;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(BrowserActivity.this)
					.setTitle(view.getTitle())
					.setMessage(message)
					.setPositiveButton(android.R.string.ok,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									result.confirm();
								}
							})
					.setCancelable(false)
					.create().show();
			return true;
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {

			LayoutInflater factory = LayoutInflater.from(BrowserActivity.this);
			final View v = factory.inflate(R.layout.prompt_dialog, null);
			((EditText) v.findViewById(R.id.prompt_input_field)).setText(defaultValue);
			if (null == defaultValue) {
				content = "";
			} else {
				content = defaultValue;
			}

			alertDialog = new AlertDialog.Builder(BrowserActivity.this).setView(v).setTitle(view.getTitle())
					.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String m = ((EditText) v.findViewById(R.id.prompt_input_field)).getText().toString();

							result.confirm(m);

							if (!content.equals(m)) {
								Message msg = new Message();
								msg.what = 7;
								handler.sendMessage(msg);
							}
						}
					}).setNegativeButton(android.R.string.cancel, new AlertDialog.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							result.cancel();
						}
					}).setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							result.cancel();
						}
					}).setIcon(R.drawable.jx_ic_launcher).create();

			alertDialog.show();

			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (TextUtils.isEmpty(title)) {
				titleLayout.setVisibility(View.GONE);
			} else {
				titleLayout.setVisibility(View.VISIBLE);
				BrowserActivity.this.title.setText(title);
			}

		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
				return;
			}
			ViewGroup parent = (ViewGroup) webView.getParent();
			parent.removeView(webView);
			parent.addView(view);
			myView = view;
			myCallback = callback;
		}

		@Override
		public void onHideCustomView() {
			if (myView == null) {
				return;
			}
			ViewGroup parent = (ViewGroup) myView.getParent();
			parent.removeView(myView);
			parent.addView(webView);
			myView = null;
			if (myCallback != null) {
				myCallback.onCustomViewHidden();
				myCallback = null;
			}
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			mOpenFileChooserCallBack.openFileChooserCallBack(filePathCallback, fileChooserParams);
			return true;
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			openFileChooser(uploadMsg, "");
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType) {
			mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, AcceptType);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String AcceptType, String capture) {
			openFileChooser(uploadMsg, AcceptType);
		}
	}

	/**
	 * An always-empty stream (read returns -1) used as the body for blocked requests, so a blocked
	 * page loads as blank HTML.
	 */
	private class MyWebViewClient extends WebViewClient {
		private InputStream myInputStream =new InputStream() {
			@Override
			public int read() throws IOException {
				return -1;
			}
		};

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);

			AppLogger.log(TAG, "onPageStarted: url:" + url);

			if (webView != null) {
				progressbar.setVisibility(View.VISIBLE);
				webView.setVisibility(View.INVISIBLE);
			}

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			AppLogger.log(TAG, "onPageFinished: url:" + url);

			webSettings.setBlockNetworkImage(false);

			if (webView != null) {

				progressbar.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);

				if(url.contains("2015card")) {
					webView.loadUrl("javascript:getClasses("+allClass+");");  // 调用js中的数据
				}
			}

		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {

			AppLogger.log(TAG, "shouldOverrideUrlLoading: url:" + url);

			titleLayout.setVisibility(View.VISIBLE);

			Uri uri = Uri.parse(url);
			// Shows progress while the class list is fetched, then passes the reply object
			// unquoted to the page's getClasses.
			if (url.contains("qtapp://api/getClasses/")){
				ProgressDialogHelper.showProgress(BrowserActivity.this,"正在获取班级数据");
				SettingApi.getInstance().getClassList(BrowserActivity.this,new ResultCallback() {
					@Override
					public void onGetResult(String url, String cmd, JSONObject object, int status) {
						ProgressDialogHelper.dismissProgress();
						if (status == 0 && object != null) {
							if (webView != null) {
								webView.loadUrl("javascript:getClasses(" + object.toString() + ")");
							}

						}
					}
				});
			}else if (url.contains("qtapp://api/uploadImageCamera/")) {/*相册或者摄像头选择图片上传*/
				subStringForJson(url, "qtapp://api/uploadImageCamera/");
				IntentHelper.pickPicturesWithForm(BrowserActivity.this,picMaxCount,null,null,0,TAG);
			} else if (url.contains("qtapp://api/uploadImage/")) {
				/*单独相册选择图片上传*/
				String maxCount = "qtapp://api/uploadImage/";
				picMaxCount = Integer.parseInt(url.substring(maxCount.length(),maxCount.length() + 1));

				requestAlbum(0);
			}else if (url.contains("qtapp://api/camera/")) {/*单独相机拍摄图片上传*/
				// Mode 0 makes openCamera use request code 100, whose result goes to upload rather
				// than to the file chooser.
				requestCamera(0);
			} else if(url.contains("qtapp://api/third_party_service/camera/")){
				// The decrypted payload supplies an optional isCrop and the upload url. isQuestion
				// routes the camera result to uploadImage(uploadImageUrl, true).
				isQuestion = true;
				com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url,"qtapp://api/third_party_service/camera/");
				if(jsonObject.containsKey("isCrop")){
					isCrop = jsonObject.getInteger("isCrop");
				}
				uploadImageUrl = jsonObject.getString("url");
				requestCamera(0);
			}else if(url.contains("qtapp://api/third_party_service/uploadImageCamera/")){
				isQuestion = true;
				com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url,"qtapp://api/third_party_service/uploadImageCamera/");
				picMaxCount = jsonObject.getInteger("maxCount");
				if(jsonObject.containsKey("isCrop")){
					isCrop = jsonObject.getInteger("isCrop");
				}
				uploadImageUrl = jsonObject.getString("url");
				// A maxCount of 0 shows a toast and stops before any picker opens.
				if (picMaxCount ==0 ){

					Toast.makeText(BrowserActivity.this,"已经达到图片最大张数",Toast.LENGTH_SHORT).show();

					return true;
				}

				AppVersionUtil.checkUpdate(BrowserActivity.this);

				IntentHelper.pickPicturesWithForm(BrowserActivity.this, picMaxCount, null, uploadImageUrl, isCrop, TAG);
			} else if(url.contains("qtapp://api/third_party_service/uploadImage/")){
				isQuestion = true;
				com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url,"qtapp://api/third_party_service/uploadImage/");
				if(jsonObject.containsKey("isCrop")){
					isCrop = jsonObject.getInteger("isCrop");
				}
				uploadImageUrl = jsonObject.getString("url");
				requestAlbum(0);
			}else if (!uri.getScheme().equalsIgnoreCase("http") && !uri.getScheme().equalsIgnoreCase("https") && !uri.getScheme().equalsIgnoreCase("ftp")) {
				if (url.contains("qtapp://api/alert/")) {
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/alert/");
					String titleStr = jsonObject.getString("title");
					String msgStr = jsonObject.getString("msg");
					alertDialog = new AlertDialog.Builder(BrowserActivity.this)
							.setTitle(titleStr)
							.setMessage(msgStr)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									alertDialog.dismiss();
								}
							}).create();
					alertDialog.show();
				}else if(url.contains("qtapp://api/switch/")){
					/*红点取消*/
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/switch/");
					// redSwitch is forwarded unchanged in a broadcast sent through the manager
					// UiUtil returns.
					int redSwitch = jsonObject.getInteger("redSwitch");
					Intent intent = new Intent("cn.teltaren.unifiedplatform.ACTION_TAB_MESSAGE_RED_CANCLE");
					intent.putExtra("redSwitch",redSwitch);
					UiUtil.getBroadcastManager(mContext).sendBroadcast(intent);

				}
				else if(url.contains("qtapp://api/share/")) {// 分享

					String channel = url.substring(18,19);
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url,"qtapp://api/share/");
					String content = jsonObject.getString("text");
					String title = jsonObject.getString("title");
					String pageUrl = jsonObject.getString("link");
					if(!pageUrl.contains("http")){
						pageUrl = "http://"+ pageUrl;
					}
					String imageUrl = jsonObject.getString("image");
					int isShowGroup = 1;
					if(jsonObject.containsKey("isShowGroup")){
						isShowGroup = jsonObject.getInteger("isShowGroup");
					}
					imageUrl = TextUtils.isEmpty(imageUrl)?jsonObject.getString("image"):imageUrl;
					Bundle bundle = new Bundle();
					// Any caller other than teacher-answer is tagged with fromType 3 for
					// SharePopup.
					if(fromType == FROM_TAB_TEACHER_ANSWER){
						bundle.putInt("fromType",FROM_TAB_TEACHER_ANSWER);
					}else {
						bundle.putInt("fromType",3);
					}
					bundle.putString("content",content);
					bundle.putString("title",title);
					bundle.putString("imageUrl",imageUrl);
					bundle.putString("url",pageUrl);
					bundle.putString("scene",channel);
					bundle.putInt("is_show_group",isShowGroup);
					IntentHelper.startActivityWithBundle(BrowserActivity.this,SharePopup.class,bundle);

					// For channels 2 and 3, shareSuccessed(1) is sent right after SharePopup
					// starts, without waiting for its outcome.
					if(channel.equals("2")||channel.equals("3")){
						webView.loadUrl("javascript:shareSuccessed(1)");  // 调用js中的数据
					}

				}else if(url.contains("qtapp://api/nav/")){
					/*H5动态导航栏*/
					String js = url.substring(16);
					String dataJs = CipherUtil.decrypt(js);
					JSONArray array = null;
					String title,action = "";
					try {
						array = new JSONArray(dataJs);
						if(array.length()==0){
                            btnH5_one.setVisibility(View.GONE);
                            btnH5_two.setVisibility(View.GONE);
							btn_vip.setVisibility(View.GONE);
                        }
						for (int i=0; i<array.length(); i++){
							JSONObject object = array.getJSONObject(i);
							if(i==0){
								title = object.getString("text");
								action = object.getString("action");
								if(object.has("iconUrl")){
									String iconUrl = object.getString("iconUrl");
									if(!TextHelper.isBlank(iconUrl)&&UiUtil.isHttpUrl(iconUrl)){
										//隐藏按钮1和按钮二
										btnH5_two.setVisibility(View.GONE);
										btnH5_one.setVisibility(View.GONE);

										//显示按钮三
										btn_vip.setVisibility(View.VISIBLE);
										btn_vip.setTag(action);
										ImageLoader.loadInto(iconUrl,btn_vip);
										btn_vip.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View view) {
												webView.loadUrl("javascript:"+btn_vip.getTag()+"()");
											}
										});
									}else{
										//隐藏按钮三
										btn_vip.setVisibility(View.GONE);

										btnH5_one.setText(title);
										btnH5_one.setTag(action);
										btnH5_two.setVisibility(View.GONE);
										btnH5_one.setVisibility(View.VISIBLE);
										btnH5_one.setOnClickListener(BrowserActivity.this);
									}
								}else{
									//隐藏按钮三
									btn_vip.setVisibility(View.GONE);

									btnH5_one.setText(title);
									btnH5_one.setTag(action);
									btnH5_two.setVisibility(View.GONE);
									btnH5_one.setVisibility(View.VISIBLE);
									btnH5_one.setOnClickListener(BrowserActivity.this);
								}
							}else if(i==1){
								title = object.getString("text");
								action = object.getString("action");
								btnH5_two.setText(title);
								btnH5_two.setTag(action);
								btnH5_two.setVisibility(View.VISIBLE);
								btnH5_two.setOnClickListener(BrowserActivity.this);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if (url.contains("qtapp://api/save/")) {
					/* h5图片保存到本地*/
					String js = url.substring(17);
					String imageUrl = CipherUtil.decrypt(js);
					ProgressDialogHelper.showProgress(BrowserActivity.this,"正在下载图片，请稍候。。。");
					loadImage(imageUrl);
				}else if(url.contains("qtapp://api/close/")){
					/*关闭activity*/
					finish();
				}else if(url.contains("qtapp://api/appinfo/")){
					/*   app 版本号  */
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/appinfo/");
					String action = jsonObject.getString("action");

					String versionCode = AppVersionUtil.getVersionName(BrowserActivity.this);
					// Calls the page function named by action with an object literal, for example
					// action "cb" gives javascript:cb({appVersion:'V'}).
					String script = "javascript:"+action+"({appVersion:'"+versionCode+"'})";
				    webView.loadUrl(script);
				}else if(url.contains("qtapp://api/userinfo/")){
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/userinfo/");
					String selectPackage = jsonObject.getString("packageName");
					getAppUserInfo(selectPackage);
				}else if(url.contains("qtapp://api/call/")){
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/call/");
					if(jsonObject.containsKey("type")) {
						String call_type = jsonObject.getString("type");

						// Type "11" opens the login screen and closes this one; "12" opens the
						// gift list; other types do nothing.
						if (call_type.equals("11")) {
							Bundle bundle = new Bundle();
							ActivityNavigator.startActivityWithExtras(BrowserActivity.this, ActivityNames.newsLoginActivity, bundle);
							finish();
						} else if (call_type.equals("12")) {
							ActivityNavigator.startActivity(BrowserActivity.this, ActivityNames.giftListActivity);
						}
					}
				}else if (url.contains("qtapp://api/token/")) {//  获取token值
					// The reply arrives in onGetResult as 100825 and is passed to the page's
					// getAppToken.
					FoundRequestApi.getInstance().getAuthorToken(mContext,BrowserActivity.this);
				}else if (url.contains("qtapp://api/openwebview/")) {/*新建webview*/
					AppLogger.log(TAG, "qtapp://api/openwebview/");
					Intent intentWeb = new Intent(BrowserActivity.this, BrowserActivity.class);
					Bundle bundle = new Bundle();
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/openwebview/");
					String title = jsonObject.getString("title");
					String urlWeb;
					// A url opens a new BrowserActivity that inherits from_type. Otherwise
					// schemeUrl is parsed as an intent: URI, and a parse error is only logged.
					if(!TextUtils.isEmpty(jsonObject.getString("url"))){
						urlWeb = jsonObject.getString("url");
						bundle.putString("url",urlWeb);
						bundle.putInt("from_type", fromType);
						bundle.putString("title", title==null?"":title);

						intentWeb.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentWeb.putExtras(bundle);
						startActivity(intentWeb);
						AppLogger.log("go2WebView() url: " + urlWeb);
					}else if(!TextUtils.isEmpty(jsonObject.getString("schemeUrl"))){
						String url2 = jsonObject.getString("schemeUrl");
						try {
							Intent intent = Intent.parseUri(url2, Intent.URI_INTENT_SCHEME);
							startActivity(intent);
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				}else if (url.contains("qtapp://api/showProductDetailInfo/")) {
					// When the user id equals 112, the login screen opens instead of the product
					// page.
					if (role.getUserId()==112){
						ActivityNavigator.startActivity(BrowserActivity.this, ActivityNames.newsLoginActivity);
						return true;
					}
					com.alibaba.fastjson.JSONObject jsonObject = subStringForJson(url, "qtapp://api/showProductDetailInfo/");
					long productId = jsonObject.getLong("cpId");

					Bundle bundle = new Bundle();
					bundle.putLong("productId",productId);
					ActivityNavigator.startActivityWithExtras(BrowserActivity.this,ActivityNames.productDetailsActivityNew,bundle);
				} else if (url.contains("tel:")) {
					int telIndex = url.indexOf("tel:");
					// Only URLs that begin with tel: open the dialer; tel: elsewhere in the URL
					// falls through to return true, so nothing loads.
					if (telIndex == 0) {
						dialPhoneNumber(url);
						return true;
					}
				} else {
					AppLogger.log(TAG, "shouldOverrideUrlLoading: 走的是else");
				}
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load, so such pages do not display.
			handler.cancel();
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String urlNow) {
			AppLogger.log(TAG, "shouldInterceptRequest url:" + urlNow);
			Uri url = Uri.parse(urlNow);
			AppLogger.log(TAG, "shouldInterceptRequest host:" +url.getHost());

			if(UrlFilter.isBlocked(url.getHost()+":"+url.getPort())) {
				/*屏蔽整个网页*/
				return new WebResourceResponse("text/html", "UTF-8", myInputStream);
			}
			return super.shouldInterceptRequest(view,urlNow);
		}

	}


	/**
	 * ACTION_DIAL opens the dialer with the number filled in but does not place the call;
	 * resolveActivity skips the start when no app can handle it.
	 */
	public void dialPhoneNumber(String phoneNumber) {

		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse(phoneNumber));
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}


	/**
	 * Answers any pending chooser callback with null and clears it. This runs on cancel, denial or
	 * a failed result, so the page's file input is released.
	 */
	private void setUploadMsgNull() {
		if (mUploadMsg != null) {
			mUploadMsg.onReceiveValue(null);
			mUploadMsg = null;
		}
		if (mUploadMessageForAndroid5 != null) {
			mUploadMessageForAndroid5.onReceiveValue(null);
			mUploadMessageForAndroid5 = null;
		}
	}

	private class ReOnCancelListener implements DialogInterface.OnCancelListener {

		@Override
		public void onCancel(DialogInterface dialog) {
			setUploadMsgNull();
		}
	}

	/**
	 * Chooser entry point that offers album or camera in mode 1, so results come back as
	 * CODE_OPEN_ALBUM or CODE_OPEN_CAMERA. Cancelling the dialog clears the pending callbacks.
	 */
	public void showOptions() {
		CharSequence[] items = {"相册","拍照"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new ReOnCancelListener());
		builder.setTitle("选择图片");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					requestAlbum(1);
				} else {
					requestCamera(1);
				}
			}
		});
		builder.show();
	}

	/**
	 * The mode is saved before the permission request so onPermissionsGranted (code 200) can
	 * reopen the same picker.
	 */
	private void requestAlbum(int i) {
		type_album = i;
		String[] permission = {Manifest.permission.READ_EXTERNAL_STORAGE};
		if (EasyPermissions.hasPermissions(mContext, permission)){
			openAlbum(i);
		}else {
			EasyPermissions.requestPermissions(this,getString(R.string.request_storage_for_picture),200,permission);
		}
	}

	/**
	 * Mode 1 uses the system gallery for the file chooser. Mode 0 uses the in-app picker with
	 * picMaxCount, uploadImageUrl and isCrop.
	 */
	private void openAlbum(int i){
		if (i == 1){
			Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(intent,CODE_OPEN_ALBUM);
		}else {
			IntentHelper.pickClassPictures(this,picMaxCount,null,uploadImageUrl,isCrop,0L,TAG);
		}
	}

	/**
	 * Permission request code 100 is separate from activity request code 100; the two namespaces
	 * do not collide.
	 */
	private void requestCamera(int i){
		type_camera = i;
		String[] permission = {Manifest.permission.CAMERA};
		if (EasyPermissions.hasPermissions(mContext,permission)){
			openCamera(type_camera);
		}else {
			EasyPermissions.requestPermissions(this,getString(R.string.request_camera),100,permission);
		}
	}

	/**
	 * takePhoto returns the path it will write, kept in imageFilePath. Both the upload branch
	 * (code 100) and the chooser branch (CODE_OPEN_CAMERA) read the picture from there.
	 */
	private void openCamera(int i){
		int requestCode = 100;
		if(i == 1){
			requestCode = CODE_OPEN_CAMERA;
		}
		imageFilePath = IntentHelper.takePhoto(this,requestCode);


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			setUploadMsgNull();
			return;
		}
		if(requestCode == 101){
			int from_type =data.getIntExtra("from_type",0);
			if(from_type == 100){
				ArrayList<String> imgPaths = data.getStringArrayListExtra("selected_images");
				// Only the first selected image is uploaded.
				imageFilePath = imgPaths.get(0);
				if(isQuestion){
					if(isCrop == 1){
						smallPath = IntentHelper.cropPicture(this,imageFilePath);
					}else {
						uploadImage(uploadImageUrl,true);
					}

				}else {

					uploadImage("",false);
				}
			}else if(from_type == 200){
				String original = data.getStringExtra("original");
				String thumb = data.getStringExtra("thumb");

				// original and thumb are spliced unquoted, so they must already be valid
				// JavaScript literals.
				webView.loadUrl("javascript:uploadImage(" + original + "," + thumb + ")");
			}
		}else if(requestCode == 100){
			if(isQuestion){
				if(isCrop == 1){
					smallPath = IntentHelper.cropPicture(this,imageFilePath);
				}else {
					uploadImage(uploadImageUrl,true);
				}

			}else {

				uploadImage("",false);
			}
		}else if(requestCode == 200){
			String original = data.getStringExtra("original");
			String thumb = data.getStringExtra("thumb");

			webView.loadUrl("javascript:uploadImage(" + original + "," + thumb + ")");
		}else if(requestCode == 3){
			// When the crop produced nothing, the uncropped image is uploaded.
			if (!TextUtils.isEmpty(smallPath)) {
				imageFilePath = smallPath;
			}
			uploadImage(uploadImageUrl,true);
		}
		if (mUploadMessageForAndroid5 != null) {

			Uri result = null;
			if (requestCode == CODE_OPEN_ALBUM) {
				result = data.getData();
			}else if (requestCode == CODE_OPEN_CAMERA && imageFilePath != null) {
				result = Uri.fromFile(new File(imageFilePath));
			}

			if (result != null) {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
			} else {
				mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
			}
			mUploadMessageForAndroid5 = null;
		}

		if (mUploadMsg != null) {
			Uri result = null;
			if (requestCode == CODE_OPEN_ALBUM) {
				result = data.getData();
			}else if (requestCode == CODE_OPEN_CAMERA && imageFilePath != null) {
				result = Uri.fromFile(new File(imageFilePath));
			}
			mUploadMsg.onReceiveValue(result);
			mUploadMsg = null;
		}
	}

	@Override
	public void onBackPressed() {
		// canGoBack is read before onBackBtClick because goBack changes the history. With history,
		// only the page goes back. Without it, onBackBtClick has already finished the activity and
		// super runs as well.
		boolean canGoBack = webView.canGoBack();
		onBackBtClick();
		if (!canGoBack) {
			super.onBackPressed();
		}
	}

	/**
	 * Steps back in page history when there is any. Otherwise, a login-origin screen opens the
	 * home activity before finishing.
	 */
	private void onBackBtClick() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			/*parent 退出时候的动作*/
			if (fromType == FROM_LOGIN) {
				ActivityNavigator.startActivity(this, ActivityNames.homeActivity);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 回退
			onBackBtClick();
			break;
		case R.id.btn_back_close:// 关闭
			// For login-origin screens, the implicit intent with action "sdMainActivity" opens
			// first. onBackBtClick may only step back one page, and super.onBackPressed then
			// closes the screen.
			if (fromType == FROM_LOGIN) {
				Intent intent = new Intent();
				intent.setAction("sdMainActivity");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				startActivity(intent);

			}
			onBackBtClick();
			super.onBackPressed();
			break;
		case R.id.btn_duihuan_jilu_id:// 兑换记录

			if(!TextUtils.isEmpty(myRecordUrl)){

				IntentHelper.openWebView(BrowserActivity.this, "我的兑换",myRecordUrl,0);
			}
			break;
        // The tags were set by the nav handler, so a click calls the page function they name, for
        // example javascript:act().
        case R.id.btn_h5_1_id:
            webView.loadUrl("javascript:"+btnH5_one.getTag()+"()");
            break;
        case R.id.btn_h5_2_id:
            webView.loadUrl("javascript:"+btnH5_two.getTag()+"()");
            break;
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.browser_activity1;
	}

	@Override
	protected void getIntentData() {
		intent = getIntent();
		// ADJUST_RESIZE shrinks the window for the keyboard so focused page inputs stay visible,
		// and STATE_HIDDEN keeps the keyboard closed on entry.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		allClass = intent.getStringExtra("allClass");
	}

	@Override
	protected void initComponent() {
	}

	@Override
	protected void findWidgets() {
		hideTitle();
		initView();
	}

	@Override
	protected void asyncForData() {
		if(!TextUtils.isEmpty(threeUrl)){
			FoundRequestApi.getInstance().getAuthorToken(this,new ResultCallback() {
				@Override
				public void onGetResult(String msg, String requestCode, JSONObject object, int status) throws JSONException {
					if (status == 0 && object != null) {
						if (requestCode.equals("100825")) {
							String token = object.getString("token");
							String versionName = AppVersionUtil.getVersionName(BrowserActivity.this);
							String suffix = "token=" +token+"&versionName=" +versionName;
							if(threeUrl.contains("?")){
								suffix = "&" + suffix;
							}else {
								suffix = "?" + suffix;
							}

							String threeUrlsuffix = threeUrl + suffix;
							webView.loadUrl(threeUrlsuffix);
						}
					}
				}
			});
		}else {
			if (!UrlFilter.isBlocked(url)) {
				webView.loadUrl(url);
			}
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result so EasyPermissions can call onPermissionsGranted or
		// onPermissionsDenied and run @AfterPermissionGranted methods.
		EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,this);
	}

	@Override
	public void onPermissionsGranted(int i, List<String> list) {
		if (i == 100){
			openCamera(type_camera);
		}else if (i == 200){
			openAlbum(type_album);
		}
	}

	@Override
	public void onPermissionsDenied(int i, List<String> list) {
		// Any denial releases the pending choosers. A permanent denial also shows a settings
		// dialog naming the camera or storage permission.
		setUploadMsgNull();
		if (EasyPermissions.somePermissionPermanentlyDenied(this,list)){
			String s = "";
			if (i == 100){
				s = "拍照";
			}else if (i == 200){
				s = "存储";
			}
			new AppSettingsDialog.Builder(this).setRationale(String.format(getString(R.string.refused_tip),s)).build().show();
		}
	}

	@AfterPermissionGranted(201)
	private void downloadFile(){
		if(PermissionHelper.requestStoragePermission(this, 201)) {
			Intent intent = new Intent(BrowserActivity.this, APKDownloadService.class);
			intent.putExtra("downloadUrl", download_file_url);
			intent.putExtra("apkName", download_file_name);
			startService(intent);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pushes the profile on every resume for login-origin screens when the user id is not 112.
		// getAppUserInfo still applies its own page-origin check.
		if (fromType == FROM_LOGIN && role.getUserId() != 112) {
			getAppUserInfo("");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its container before destroy, then nulled so callbacks that
		// test webView != null skip their work.
		if (webView != null) {
			webView.freeMemory();
			rl_webview_container.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	/**
	 * Exposed to pages as AndroidWebView; it only logs what the page posts.
	 */
	public class HjyAppTrackInterface {
		@JavascriptInterface
		public void postJson(String jd) {
			AppLogger.log(TAG, "postJson:  " + jd);
		}
	}

	/**
	 * Exposed as eduapp. WebView calls these methods on a background bridge thread, not the main
	 * thread.
	 */
	class GroupJSInteraction {

		@JavascriptInterface
		public String isInstalled(String packageName) {
			// Returns "isInstalled" when the package is present, otherwise "".
			if (!TextUtils.isEmpty(packageName)) {
				if (IntentHelper.isPackageInstalled(BrowserActivity.this, packageName)) {
					return "isInstalled";
				}
			}
			return "";
		}

		@JavascriptInterface
		public void open(String params) {
			AppLogger.log(TAG, params);
			if (!TextUtils.isEmpty(params)) {
				// params must look like "package&data", split at the first "&". For example,
				// "p.q&x=1" launches p.q with "x=1". Without "&", indexOf returns -1 and substring
				// throws StringIndexOutOfBoundsException.
				int comma = params.indexOf("&");
				String packageName = params.substring(0, comma);
				String data = params.substring(comma + 1);
				IntentHelper.launchPackage(BrowserActivity.this, packageName, data);
			}
		}

		@JavascriptInterface
		public void login() {

			// When the user id equals 112, this opens the login screen with the original extras
			// and closes the browser.
			if (role.getUserId() == 112) {
				ActivityNavigator.startActivityWithExtras(BrowserActivity.this, ActivityNames.newsLoginActivity, bundle);
				finish();
			}
		}

	}

	//string转json并解码
	private com.alibaba.fastjson.JSONObject subStringForJson(String url, String prefix){
		// The two uploadImage prefixes carry a bare digit, so that digit goes into picMaxCount and
		// null is returned. The share prefix skips two more characters (channel and separator).
		// Every other prefix decrypts the rest of the URL and parses it with fastjson.
		int offset = prefix.length();
		if(prefix.equals("qtapp://api/uploadImage/")||prefix.equals("qtapp://api/uploadImageCamera/")){
			picMaxCount = Integer.parseInt(url.substring(offset, offset+1));
			return null;
		}
		if(prefix.equals("qtapp://api/share/")){
			offset+=2;
		}
		String js = url.substring(offset);
		String dataJs = CipherUtil.decrypt(js);
		return JSON.parseObject(dataJs);
	}

	@Override
	public void onGetResult(String msg, String requestCode, JSONObject object, int status) {
		// Only successful replies are handled. A "state" other than 1 shows the server msg and
		// stops, while a missing "state" is caught and processing goes on. isSendPic is tested
		// before any request code.
		if (status==0 && object !=null) {

			try {
				int state = object.getInt("state");
				if (state != 1){
					String msg2 = object.getString("msg");

					ToastUtil.show(mContext, msg2);
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (isSendPic ==0){ // 上传图片
				ImageBean sp1 = null;
				try {
					sp1 = JsonParser.parseObject(object.toString(),ImageBean.class);

				} catch (Exception e) {
					e.printStackTrace();

				}
				Image image1 = new Image();
				image1.setOriginal(sp1.getOriginal());
				image1.setThumb(sp1.getThumb());


				images.clear();
				images.add(image1);

				handler.sendEmptyMessage(4);
				isSendPic = -1;
			}
			else if (requestCode.equals("10042")){ // 发送班级圈的成功返回值
				Photos photo1=new Photos();
				photo1.setOriginal(images.get(0).getOriginal());
				photo1.setThumb(images.get(0).getThumb());
				photo1.setDesc(wish);
				List<Photos> list=new ArrayList<Photos>();
				list.add(photo1);
				int userId = (int)role.getStudentId();
				if (role.getUserType() ==1){
					userId = 0;
				}

				ClassAlbumRequestApi.getInstance().uploadPhotos(this, Long.parseLong(classId), list, userId, 2, 0, this);

			}else if (requestCode.equals("100510")){  // 分享到班级圈成功

				// Deletes the temporary bitmap file, tells the page through shareResult(1), and
				// returns.
				if (file != null) {
					file.delete();
				}

				if (webView != null) {
					webView.loadUrl("javascript:shareResult(1)");// 调用js的结果值
				}

				ToastUtil.show(mContext, "分享成功");

				return;
			}else if(requestCode.equals("100825")) {// 获取token值
				try {
					String token = object.getString("token");
					if (webView != null) {
						webView.loadUrl("javascript:getAppToken(" + "'"+token+"'" + ")");// 获取token值，调用js里的方法
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if (requestCode.equals("10082")){//各服务
				try {
					// Replaces url and loads it after 500 ms. removeCallbacks first means repeated
					// replies lead to a single load of the latest url.
					url = object.getString("url");
					mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
					mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if (requestCode.equals("100035")){//跳转管家平台
				try {
					url = object.getString("url");
					mLoadUrlHandler.removeCallbacks(loadUrlRunnable);
					mLoadUrlHandler.postDelayed(loadUrlRunnable, 500);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}


	private Handler mLoadUrlHandler = new Handler();
	private Runnable loadUrlRunnable = new Runnable() {
		@Override
		public void run() {
			// Skips the load once onDestroy has cleared webView, when url is empty, or when
			// UrlFilter blocks it.
			if (webView != null && !TextUtils.isEmpty(url) && !UrlFilter.isBlocked(url)) {
				webView.loadUrl(url);
			}
		}
	};

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String AcceptType) {
		// Stores the callback before showOptions, so the dialog's result or cancel can answer it.
		mUploadMsg = uploadMsg;
		showOptions();
	}

	@Override
	public void openFileChooserCallBack(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
		mUploadMessageForAndroid5 = filePathCallback;
		showOptions();
	}

	/**
	 * Default text of the current JS prompt, compared in onJsPrompt's OK handler.
	 */
	String content;

	/**
	 * Compresses imageFilePath, not path; path is only the upload target when isCustomUrl is true.
	 * Otherwise the album endpoint is SENDIMAGE_URL/album/userId/userId/userType. The returned URL
	 * comes from "original" or bizData.file.fileUrl, and a parse error shows the server msg.
	 */
	private void uploadImage(String path, boolean isCustomUrl) {
		File file = DrawableConverter.compressImage(this,imageFilePath);

		String url2 = !isCustomUrl?URLHelper.SENDIMAGE_URL+ "/album/" + role.getUserId() + "/" + role.getUserId() + "/"
				+ role.getUserType() : path;
		ImageSendRequestApi.getInstance().imageSendMobileForGd(mContext, url2, file, new ResultCallback() {
			@Override
			public void onGetResult(String requestUrl, String cmd, JSONObject obj, int status) {
				if (status == 0 && obj != null) {
					try {
						String url;
						if(obj.has("original")){
							url = obj.getString("original");
						}else {
							url = obj.getJSONObject("bizData").getJSONObject("file").getString("fileUrl");
						}
						// Wraps the URL as a one-element JSON array literal, so "u" becomes ["u"],
						// passed to the page's uploadImage as both original and thumb.
						url = "[\"" + url + "\"]";
						if (webView != null) {
							// 图像上传成功后调用js的方法
							webView.loadUrl("javascript:uploadImage(" + url + "," + url + ")");
						}
					} catch (Exception e) {
						e.printStackTrace();
						try {
							ToastUtil.show(mContext,obj.getString("msg"));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}
				}
			}
		});
	}

	/*保存图片到SD卡*/
    public String saveBitmap(Bitmap bitmap) {
        /*创建目录*/
        String file = Environment.getExternalStorageDirectory().getPath()
                + "/xxt/";
        /*新建file 日期计算*/
        File files = new File(file, new SimpleDateFormat("yyyyMMddHHmmssSSS")
                .format(new Date()) + ".jpg");
        // Writes the bitmap as a JPEG named with the yyyyMMddHHmmssSSS time pattern in an xxt
        // folder on external storage. The path is returned even when writing failed, because
        // exceptions are only printed.
        String filePath = null;
        try {
            // An existing file is deleted, and the FileOutputStream below creates it again.
            if (files.exists()) { /*file存在 则先删除掉*/
                files.delete();
            } else {
                File parentFile = files.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();/*创建文件夹*/
                }
                files.createNewFile(); /*创建文件 文件名*/
            }
            FileOutputStream fileOutputStream = new FileOutputStream(files); /*建立文件输出流*/
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);

            fileOutputStream.flush(); /*写入文件*/
            fileOutputStream.close();

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        filePath = files.getPath();
        return filePath;
    }

    /* 上传图片到班级圈 */
	private void uploadImage(File file) {

		// Setting isSendPic before the request makes onGetResult read the reply as this upload and
		// continue with message 4.
		isSendPic = 0;
		ImageSendRequestApi.getInstance().imageSendMobile(this, "jxq",role.getAreaAbb(),role.getUserId()+"",role.getUserType()+"",file,this);

	}

	/**
	 * Maximum picture count for pickers, set from the single URL digit or the payload's maxCount.
	 */
	int picMaxCount = 0;

}
