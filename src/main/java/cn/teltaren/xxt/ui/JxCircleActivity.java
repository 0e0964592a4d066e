package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DateUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase;
import cn.teltaren.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import cn.teltaren.widget.pulltorefresh.PullToRefreshWebView;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.api.upload.image.AvatarUploader;
import cn.teltaren.xxt.util.ContextUtil;
import cn.teltaren.ssp.xxtUitl.url.UrlBlacklist;
import cn.teltaren.ssp.util.encryption.Base64Custom;
import cn.teltaren.xxt.utils.file.AppUtils;
import cn.teltaren.xxt.view.SelectPicPopupWindow;

import java.io.File;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子界面
 * 
 */
@SuppressWarnings("deprecation")
public class JxCircleActivity extends XXTBaseActivity implements
		ResultCallback {
	public static final String EXTRA_URL = "url";
	public static final String EXTRA_TITLE = "title";
	/** 标题栏 */
	private TextView titleView;
	/** 当前项目的serviceCode */
	private String serviceCode = "";
	/** 显示圈子页面的WebView */
	WebView webView;
	/**
	 * Limits onReceivedError to one automatic re-request of the entry URL. Every pull-to-refresh
	 * sets it back to false, so each manual refresh gets one more automatic retry.
	 */
	private boolean authRetried = false;
	/** 关闭按钮 */
	private TextView closeButton;
	/** 返回按钮 */
	private RelativeLayout backButton;
	private PullToRefreshWebView refreshView;
	private LinearLayout container;
	/** 设置类，主要设置H5页面 */
	private WebSettings webSettings;
	/**
	 * Created in initViews before configWebView runs, but only attached to the WebView later in
	 * bindListeners.
	 */
	private CircleWebViewClient circleWebClient;
	
	/**
	 * Both camera launches use this code. onActivityResult treats any result for it that is not
	 * cancelled as a photo written to photoPath.
	 */
	private static final int PICK_REQUEST_CODE = 2;
	/**显示图片的PopupWindow*/
	SelectPicPopupWindow popupWindow ;
	/**拍照图片的保存路径*/
	String photoPath;
	/** 当前web链接地址 */
	String currentUrl;
	/**
	 * Last entry URL returned by the server. reloadRunnable always loads this value, both after
	 * onGetResult and after a blacklisted request is intercepted.
	 */
	String loadedUrl = "";
	/**
	 * 广播接收者，用来接收发送图片广播
	 */
	private MyCenterReceiver receiver;
	/**
	 * Holds both actions registered in registerReceiver2; kept as a field next to receiver.
	 */
	private IntentFilter receiverFilter;
	
	/**
	 * 本次是相机拍照
	 */
	boolean cameraPending = false;
	/**
	 *  上传图片的序号，从链接中解析
	 */
	int uploadIndex=0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, because the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jx_circle_activity);

		// 隐藏软键盘并调整布局
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		
		// initViews looks views up by id, so it has to run after the layout is inflated.
		initViews();
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//内存泄露，处理
		webView.freeMemory();
		// The WebView is torn down and the field set to null. reloadRunnable checks for null, so a
		// reload still queued on handler returns without touching the destroyed view.
		container.removeView(webView);  
		//释放WebView
		webView.removeAllViews();  
		webView.destroy();  
		webView = null ; 
		
		// Unregisters through the same broadcast manager used for registration in
		// registerReceiver2.
		ContextUtil.getBroadcastManager(this).unregisterReceiver(receiver);
		
	}

	/**
	 * @Desc 初始化界面
	 */
	private void initViews() {
		// Fixed code that requestCircleUrl sends to HtmlOnceEnter.
		serviceCode = "620";
		//标题栏
		titleView = (TextView) findViewById(R.id.title_bar);
		//包含WebView的下拉更新
		refreshView = (PullToRefreshWebView) findViewById(R.id.pullToRefreshWeb);
		//下拉更新的监听
		refreshView.setOnRefreshListener(new OnRefreshListener<WebView>() {
			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {
				//请求往圈子跳转的url
				authRetried = false;
				// Re-arms the single automatic retry before asking the server for a fresh entry
				// URL.
				requestCircleUrl();
			}
		});
		//拿到WebView
		webView = refreshView.getRefreshableView();
		backButton = (RelativeLayout) findViewById(R.id.btn_back);
		closeButton = (TextView) findViewById(R.id.btn_back_close);
		//拿到LinearLayout
		container = (LinearLayout) findViewById(R.id.linearlayout);
		//设置标题
		titleView.setText("圈子");
		//webview中的js生效
		webView.getSettings().setJavaScriptEnabled(true);
		//webview的具体行为
		circleWebClient = new CircleWebViewClient();
		//配置webview
		configWebView();		
		//注册广播
		registerReceiver2();
		//请求往圈子跳转的url
		requestCircleUrl();

		//根据身份显示返回按钮
		if (role.getUserType()==1) {
			// role comes from the base activity; only userType 1 sees the back button.
			backButton.setVisibility(View.VISIBLE);
		}else {
			backButton.setVisibility(View.GONE);
		}
		
		
		//绑定监听器
		bindListeners();
	}

	/**
	 * @Desc 绑定响应事件
	 */
	private void bindListeners() {
		//设置基本行为
		webView.setWebViewClient(circleWebClient);
		//标题变化
		webView.setWebChromeClient(new TitleChromeClient());
		backButton.setOnClickListener(new OnClickListener() {					
			@Override
			public void onClick(View v) {	
				// Back simply finishes; the WebView's own page history is not consulted.
				finish();
			}
		});
	}


	/**
	 * @Desc 配置WebView参数
	 */
	private void configWebView() {
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		// Wide viewport and overview mode are first set to false and then to true below. The later
		// calls win, so both end up enabled.
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
		// Network images stay blocked during the first load; onPageFinished unblocks them.
		webSettings.setBlockNetworkImage(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Below API 17 no Java object is exposed to the page at all; from 17 up, the activity
		// itself is reachable from script as "android".
		if (isSdkAtLeast17()) {
			// 4.2+ 只向页面公开带@JavascriptInterface注解的方法
			webView.addJavascriptInterface(JxCircleActivity.this, "android");
		}
		webView.requestFocus();/* 获取焦点 */
		webSettings.setPluginState(WebSettings.PluginState.ON);

		// 设置渲染优先级
		webSettings.setRenderPriority(RenderPriority.HIGH);//最高的一个级别
		//设置初始缩放比例
		webView.setInitialScale(100);		
		//移除searchBoxJavaBridge_接口
		removeJsInterface();
	}
	
	/**
	 * 注册界面的广播。用来接收发图片消息
	 */
	private void registerReceiver2() {
		//发图片的广播
		receiverFilter = new IntentFilter("com.xxt.axw.send.pic");
		//刷新Webview
		receiverFilter.addAction("cn.teltaren.xxt.guangodng.refreshwebview");
		receiver = new MyCenterReceiver();
		// Both actions are delivered to the same receiver, but onReceive acts only on the send.pic
		// action.
		ContextUtil.getBroadcastManager(this).registerReceiver(receiver, receiverFilter);
	}

	/**
	 * @Desc 请求往圈子跳转的url
	 */
	final void requestCircleUrl() {
		// The dialog is closed either by onPageFinished or by a failed onGetResult. This activity
		// receives the server answer as the ResultCallback.
		DialogUtil.showProgressDialog(mContext, "正在加载...");
		//请求网络数据
		FoundRequestApi.getInstance().HtmlOnceEnter(mContext, serviceCode, this);
	}

	@Override
	public void onGetResult(String action, String code, JSONObject data,
			int fail) throws JSONException {
		
		// A failed or data-less result ends the spinner and the refresh here. A successful result
		// with code 10082 stores data.url and leaves closing them to onPageFinished.
		if (fail != 1 && data != null) {
			if (code.equals("10082")) {
				loadedUrl = data.getString("url");
				//延迟加载链接
				handler.removeCallbacks(reloadRunnable);
				handler.postDelayed(reloadRunnable, 500);
			}
		} else {
			DialogUtil.closeProgressDialog();
			refreshView.onRefreshComplete();
		}
	}

	/**
	 * 直接加载webview数据
	 */
	private Handler handler = new Handler();
	private Runnable reloadRunnable = new Runnable() {
		public void run() {
			if (webView == null) {
				return;
			}
			webView.loadUrl(loadedUrl);
		}
	};

	public class MyCenterReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.xxt.axw.send.pic".equals(intent.getAction())) {
				// Both extras are spliced unquoted into the script. They must therefore already be
				// JavaScript literals, such as the one-element JSON array built in
				// onActivityResult.
				String images = intent.getStringExtra("images");
				String thumImages = intent.getStringExtra("thumImages");
				if(cameraPending){
					webView.loadUrl("javascript:uploadImage(" + images+","+thumImages + ")");					
				}else{
					webView.loadUrl("javascript:getPhotoUrls(" + images+ ")");
				}
			}
		}

	}

	/**
	 * @Desc webview的具体行为方法
	 */
	private class CircleWebViewClient extends WebViewClient {

		/**
		 * 当资源加载的时候
		 */
		@Override
		
		public WebResourceResponse shouldInterceptRequest(WebView view,
				String url) {
			LogUtil.showLog("webclient", "shouldInterceptRequest url:"+url);
			WebResourceResponse response = null;
			// A blacklisted resource gets a WebResourceResponse with null type, encoding and data
			// instead of the network result. The entry URL is then reloaded 500 ms later, merged
			// with any reload already pending.
			if (UrlBlacklist.isInUrlBlacklist(url)){
				handler.removeCallbacks(reloadRunnable);
				handler.postDelayed(reloadRunnable, 500);
				response = new WebResourceResponse(null,null, null);
			}else{
				
				response = super.shouldInterceptRequest(view, url);
			}
			return response;
		}

		
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every path returns true, so the WebView never navigates by itself: web links are
			// loaded explicitly with view.loadUrl. Exceptions from bad Base64 or JSON, a missing
			// scheme, or a too-short upload link are caught and shown as the 数据异常 toast.
			Uri uri = Uri.parse(url);
			try {

				if (url != null && url.contains("qtapp://api/openwebview/")) {

					// The text after the prefix is decoded with Base64Custom and parsed as JSON.
					// Only an object with a non-null "url" opens BrowserActivity, marked as coming
					// from "JxCircle" with an empty title.
					String path = url.substring("qtapp://api/openwebview/".length());
					byte[] pathByte = path.getBytes();
					byte[] decode = Base64Custom.decode(pathByte);
					String decodeString = new String(decode);
					JSONObject object = new JSONObject(decodeString);
					//跳转到Activity
					Intent intent = new Intent(JxCircleActivity.this , BrowserActivity.class);
					Bundle bundle = new Bundle();
					if (!object.isNull("url")) {
						bundle.putString("url", object.getString("url"));
						bundle.putString("from", "JxCircle");
						bundle.putString("title", "");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}else if(url != null && url.contains("qtapp://api/uploadImageCamera/")){
					int indexLength = "qtapp://api/uploadImageCamera/".length();
					// Only one character after the prefix is read. For example,
					// ".../uploadImageCamera/3ab" gives 3, while ".../12" gives 1. A non-digit
					// leaves the previous uploadIndex in place.
					String index = url.substring(indexLength, indexLength+1);
					try{
						uploadIndex = Integer.parseInt(index);
					}catch(NumberFormatException e){
					}
					//判断输入框键盘是否开启
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
					// When the input method is active, the keyboard is hidden using the token of
					// the focused view, and focus is then returned to the WebView.
					if (inputManager.isActive()) {
						inputManager.hideSoftInputFromWindow(JxCircleActivity.this.getCurrentFocus().getWindowToken(), 0) ;
						webView.requestFocus();//恢复焦点
					}
					//显示图片的PopupWindow
					popupWindow = new SelectPicPopupWindow(JxCircleActivity.this, picPopupListener);
			        //显示PopupWindow
			        popupWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}else {
					//非http/https/ftp链接
					if (!(uri.getScheme().equalsIgnoreCase("http")
							|| uri.getScheme().equalsIgnoreCase("https")
							|| uri.getScheme().equalsIgnoreCase("ftp"))) {
						
						if (url != null && url.contains("qtapp://api/camera")) {
							cameraPending = true;
		        			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);						
		        			// The file name is the image directory plus a timestamp and ".jpg".
		        			// The camera writes the full image there via EXTRA_OUTPUT, and
		        			// onActivityResult reopens the file from this same field.
		        			photoPath = AppUtils.getImageDir(mContext)+ File.separator + DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
		        			Uri imageUri = Uri.fromFile(new File(photoPath));
		        			intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		        			startActivityForResult(intent, PICK_REQUEST_CODE);
						}
						return true;
					}
					//http/https/ftp链接在WebView里加载
					view.loadUrl(url);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, "数据异常！");
			}
			
			return true;
		}
		
		

		/**
		 * 当网络资源下载完成的时候
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Records the last finished URL before unblocking images and ending both progress
			// indicators.
			currentUrl = url;
			//恢复加载网络图片
			webSettings.setBlockNetworkImage(false);
			//关闭进度条
			DialogUtil.closeProgressDialog();
			//结束下拉刷新
			refreshView.onRefreshComplete();
		}

		/**
		 * 当接收到错误的时候
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			//有错误表示刷新完成
			refreshView.onRefreshComplete();
			//重新请求圈子链接，一次；再出错时等用户下拉刷新
			if (!authRetried) {
				// Set before re-requesting, so an error during the retry load finds the flag
				// already true and waits for a manual pull.
				authRetried = true;
				requestCircleUrl();
			}
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	/**
	 * 标题变化监听器
	 */
	private class TitleChromeClient extends WebChromeClient {

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// Titles longer than six characters are cut and marked with an ellipsis, e.g.
			// "ABCDEFGH" becomes "ABCDEF...".
			if (title.length()>6) {
				title = title.substring(0, 6)+"...";
			}
			titleView.setText(title);
		}
	}

	private boolean removeJsInterface() {
		boolean removedJsInterface = false;

		// Acts only on API 11 through 16 and reports whether it removed the interface.
		// configWebView ignores the returned value.
		if (isSdkAtLeast11() && !isSdkAtLeast17()) {
			// 3.0+ < 4.2 防止通过searchBoxJavaBridge_后门访问有安全风险的对象
			webView.removeJavascriptInterface("searchBoxJavaBridge_");
			removedJsInterface = true;
		}

		return removedJsInterface;
	}

	private boolean isSdkAtLeast11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	private boolean isSdkAtLeast17() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
	}
	
	/**
	 * 点击“添加图片”时的PopupWindow的监听器
	 */
	private OnClickListener picPopupListener = new OnClickListener() {

		public void onClick(View v) {
			// The popup is dismissed for every button; only the take-photo button starts the
			// camera.
			popupWindow.dismiss();
			if (v.getId() == R.id.btn_take_photo) {
				// false makes MyCenterReceiver pass the uploaded picture to getPhotoUrls instead
				// of uploadImage.
				cameraPending = false;
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);				 
				photoPath = AppUtils.getImageDir(mContext)+ File.separator + DateUtil.getYYmmddhhmmss(new Date()) + ".jpg";
				Uri imageUri = Uri.fromFile(new File(photoPath));
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, PICK_REQUEST_CODE);
			}
		}
	};
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_CANCELED uploads whatever file exists at photoPath.
		if (resultCode != RESULT_CANCELED ) {
			switch (requestCode) {
				case PICK_REQUEST_CODE://
					File file = new File(photoPath);
					String pullHost = URLHelper.ROOT_URL;
					String pullAction = "mobile/pull/upload/albumpic";
					// pkName comes from the base activity and selects the upload action path.
					// Packages not listed keep the default action.
					if(pkName != null){
						if(pkName.equals("cn.teltaren.xxt")|| pkName.equals("com.kuaike.app")
								|| pkName.equals("cn.teltaren.xxt.hebei")|| pkName.equals("cn.qtong.xxt.shandong")){
							pullAction = "mobile3/pull/upload/album";
						}else if(pkName.equals("cn.teltaren.xxt.zhejiang")|| pkName.equals("cn.teltaren.xxt.android.teacher")){
							pullAction = "mobile/pull/V2t/upload/album";
						}
					}
					
					// The user's area abbreviation, id and type are sent as strings along with the
					// photo file.
					AvatarUploader.getInstance().upload(
						this,
						pullHost,
						pullAction,
						role.getAreaAbb(),
						role.getUserId() + "",
						role.getUserType() + "",
						file,
						new AvatarUploader.UploCallBack() {
	
						@Override
						public void success(String result) {
							try{
								JSONObject object = new JSONObject(result);
								// The "pic" field is wrapped as a one-element JSON array literal;
								// for example, pic a.jpg becomes ["a.jpg"]. The same literal is
								// sent as both images and thumImages.
								String imgUrl = "[\"" + object.getString("pic") + "\"]";
								
								Intent intent = new Intent("com.xxt.axw.send.pic");
								intent.putExtra("images",imgUrl);
								intent.putExtra("thumImages",imgUrl);
								ContextUtil.getBroadcastManager(JxCircleActivity.this).sendBroadcast(intent);
								
							}catch(Exception e){
								e.printStackTrace();
							}
						}
	
						@Override
						public void failed(String error) {
							// On failure only the progress dialog is closed; nothing is broadcast
							// to the page.
							DialogUtil.closeProgressDialog();
						}
					});
			}
		}
	}
}
