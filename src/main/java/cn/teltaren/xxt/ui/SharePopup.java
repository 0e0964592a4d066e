/*
 * Shows a share panel as a full-screen activity and sends a title, text, image and link, read from
 * the intent extras, to a WeChat chat, the WeChat timeline, QQ or the system share sheet.
 * getBundle fills the fields and prefixes relative image URLs with a configured address.
 * initComponent builds a loading dialog and the SDK clients, then either shares at once (FROM_WEB
 * with scene "2" or "3") or wires the panel buttons. shareToWeiXin picks one of five senders by
 * which of imageUrl, url and imagePath are non-empty. Each sender dismisses the loading dialog and
 * finishes the activity once it has sent or failed.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import core.app.base.util.image.ImageOptions;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;

public class SharePopup extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Context mContext;
	private AlertDialog mAlertDialog;
	private Role mRole;
	/**
	 * Written three times, and the last write wins: from the role's user type in getBundle, then
	 * from isShowGroup in normalInit, then by the group checkbox. Being static, it outlives this
	 * activity.
	 */
	public static boolean isCheck = false;
	public static final int FROM_SHARE_CLASS = 6;
	public static final int FROM_WEB = 3;
	public static final String IMAGEPATH = "imagePath";
	public static final String TITLE = "title";
	public static final String CONTENT = "content";
	public static final String IMAGEURL = "imageUrl";
	public static final String URL = "url";
	public static final String FROM_TYPE = "fromType";
	public static final String ID = "Id";
    public static final String SCENE = "scene";
	public static final String IS_SHOW_GROUP = "is_show_group";
	public static final String SCENE_0 = "0";
	public static final String SCENE_1 = "1";
	public static final String SCENE_2 = "2";
	public static final String SCENE_3 = "3";
	public static final String SCENE_4 = "4";
	public static final String SCENE_5 = "5";

	/**
	 * shareToWeiXin copies the current share values here before sending, so the last values stay
	 * readable after the activity finishes.
	 */
	public static String shareTitle = "";
	public static String shareContent = "";
	public static String shareImageUrl = "";
	public static String shareUrl = "";
	/**
	 * Assigned only when the extras contain FROM_TYPE. Otherwise it keeps the value from an
	 * earlier instance, or 0.
	 */
	public static int fromType;

	private String title = "";
	private String content = "";
	private String imageUrl = "";
	private String imagePath = "";
	private String url = "";
	private String scene = "";
	/**
	 * 1 shows the group checkbox and sets isCheck true; any other value, including the default 0,
	 * hides it.
	 */
	private int isShowGroup;

	private IWXAPI api;
	Tencent tencent;
	private ImageView share_qq;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout());
		mContext = SharePopup.this;
		getBundle();
		initComponent();
	}

	/**
	 * Requires non-null extras, because the bundle is used without a check. String fields keep
	 * their "" defaults for absent keys.
	 */
	private void getBundle() {
		mRole = BaseApplication.getRole();
		if (mRole.getUserType() == 2) {
			isCheck = false;
		} else {
			isCheck = true;
		}

		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey(FROM_TYPE)) {
			fromType = bundle.getInt(FROM_TYPE);
		}
		if (bundle.containsKey(TITLE)) {
			title = bundle.getString(TITLE);
		}
		if (bundle.containsKey(CONTENT)) {
			content = bundle.getString(CONTENT);
		}
		if (bundle.containsKey(IMAGEURL)) {
			imageUrl = bundle.getString(IMAGEURL);
		}
		if (bundle.containsKey(IMAGEPATH)) {
			imagePath = bundle.getString(IMAGEPATH);
		}
		if (bundle.containsKey(IS_SHOW_GROUP)) {
			isShowGroup = bundle.getInt(IS_SHOW_GROUP);
		}
		// Prefixes only a non-empty relative URL. For example, "/img/a.png" becomes the configured
		// address followed by "/img/a.png". An empty value stays empty, so later checks treat it
		// as "no image".
		if (!imageUrl.equals("") && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://")) {
			imageUrl = ShareData.getInstance().getConfigRead().getAddress() + imageUrl;
		}
		if (bundle.containsKey(URL)) {
			url = bundle.getString(URL);
		}
		if (bundle.containsKey(SCENE)) {
			scene = bundle.getString(SCENE);
		}
	}

	/**
	 * Only re-reads the extras into the fields; onCreate calls getBundle directly.
	 */
	protected void getIntentData() {
		getBundle();
	}

	protected int getLayout() {
		return R.layout.alert_dialog_share;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * The dialog and the API clients must exist before any share, because every sender uses
	 * mAlertDialog and api. The direct-share paths skip normalInit, so no button listeners are
	 * set.
	 */
	protected void initComponent() {
		initProgressDialog();
		initApi();
		if (fromType == FROM_WEB) {
			if (scene.equals(SCENE_2)) {
				shareToWeiXin(SendMessageToWX.Req.WXSceneSession);
			} else if (scene.equals(SCENE_3)) {
				shareToWeiXin(SendMessageToWX.Req.WXSceneTimeline);
			} else {
				normalInit();
			}
		} else {
			normalInit();
		}
	}


	/**
	 * The WeChat API object is created and then registered under the same app id. The QQ client is
	 * built from the application context.
	 */
	private void initApi() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		// 将应用的appId注册到微信
		api.registerApp("YOUR_WECHAT_APP_ID");

	  tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
	}


	/**
	 * Changes fields on the window's attributes object to make the panel fill the screen.
	 */
	private void normalInit(){
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.height = WindowManager.LayoutParams.MATCH_PARENT;// 当Activity为DialogActivity时，用这句代码设置Dialog为铺满全屏
		params.width = WindowManager.LayoutParams.MATCH_PARENT;

		TextView cancel = (TextView) findViewById(R.id.tv_cancel);
		ImageView share_weixin = (ImageView) findViewById(R.id.share_weixin);
		ImageView share_friends = (ImageView) findViewById(R.id.share_friends);
		share_qq = (ImageView) findViewById(R.id.share_qq);
		ImageView share_other = (ImageView) findViewById(R.id.share_other);
		CheckBox cbShareGroup = (CheckBox) findViewById(R.id.cb_share_group);
		if(isShowGroup==1){
			cbShareGroup.setVisibility(View.VISIBLE);
			isCheck = true;
		}else{
			cbShareGroup.setVisibility(View.GONE);
			isCheck = false;
		}
		cbShareGroup.setOnCheckedChangeListener(this);


		share_weixin.setOnClickListener(this);
		share_friends.setOnClickListener(this);
		cancel.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_other.setOnClickListener(this);
	}

	/**
	 * 设定加载弹出框
	 */
	private void initProgressDialog() {
		// Created but not shown here; shareToWeiXin shows it. It runs after getBundle, so title is
		// already filled.
		mAlertDialog = new AlertDialog.Builder(mContext).create();
		mAlertDialog.setTitle(title);
		mAlertDialog.setMessage("正在加载数据。。。");
		mAlertDialog.setCancelable(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.share_weixin) {
			shareToWeiXin(SendMessageToWX.Req.WXSceneSession);
		} else if (v.getId() == R.id.share_friends) {
			shareToWeiXin(SendMessageToWX.Req.WXSceneTimeline);
		} else if (v.getId() == R.id.share_qq) {
			onClickShareToQQ();
		}else if(v.getId()==R.id.share_other){
			// Finishes first, then launches the system share. Content containing "http" is sent
			// unchanged. Otherwise the url is appended after two spaces, and an empty url is
			// replaced by a fixed download text. That replacement is written back into the url
			// field.
			finish();
			if (content.contains("http")) {
				IntentHelper.shareText(this, title, content, imagePath);
			} else {
				if (TextUtils.isEmpty(url)) {
					url = "下载地址:" + "http://share.example/download";
				}
				IntentHelper.shareText(this, title, content + "  " + url, imagePath);
			}
			mAlertDialog.dismiss();
		} else if (v.getId() == R.id.tv_cancel) {
			finish();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only records the checkbox state in the static flag; nothing here reads it.
		isCheck = isChecked;
	}

	private void shareToWeiXin(int scene) {
		if (!api.isWXAppInstalled()) {
			ToastUtil.show(mContext, "请先安装微信客户端");
			finish();
			return;
		}
		mAlertDialog.show();
		shareTitle = title;
		shareContent = content;
		shareImageUrl = imageUrl;
		shareUrl = url;
		if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(url)) {
			shareImageUrlToWeiXin(title, content, imageUrl, url, scene);
		} else if (!TextUtils.isEmpty(imageUrl)) {
			sharePicToWeiXin(imageUrl, scene);
		} else if (!TextUtils.isEmpty(imagePath)) {
			shareImgToWeiXin(scene);
		} else if (!TextUtils.isEmpty(url)) {
			shareURLToWeiXin(title, content, url, scene);
		} else {
			shareTextToWeiXin(title, content, scene);
		}
	}

	/**
	 * 分享网络图片url+链接到微信
	 * @param title	//面板上方的标题
	 * @param content //微信弹框内文字（二级title）
	 * @param imageUrl //图片
	 * @param url //链接
	 * @param scene //发向 (Req.WXSceneSession/WXSceneTimeline)
	 */
	private void shareImageUrlToWeiXin(final String title, final String content, final String imageUrl, final String url
		, final int scene) {
		// Decoding imageUrl and building the message run on a new worker thread, not on the thread
		// that called shareToWeiXin.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = webpage;

					checkArgsReasonable(webpage.checkArgs(), WXMediaMessage.class.getName());

					// In a chat the title falls back to content and the description is content. On
					// the timeline only the title is set, preferring content. With title "T" and
					// content "C", a chat gets title T and description C; the timeline gets title
					// C.
					if (scene == SendMessageToWX.Req.WXSceneSession) {
						if (TextUtils.isEmpty(title)) {
							msg.title = content;
						} else {
							msg.title = title;
						}
						msg.description = content;
					} else {
						//朋友圈
						if (!TextUtils.isEmpty(content)) {
							msg.title = content;
						} else {
							msg.title = title;
						}
					}


					// The thumbnail is scaled to THUMB_SIZE square and JPEG-compressed toward
					// THUMB_DATA_SIZE_MAX. The scaled copy is recycled inside jpegBmpToByteArray
					// and the original after sending. A null decode shows a toast and sends
					// nothing.
					Bitmap thumbBmp = ImageOptions.decodeBitmap(imageUrl);
					if (thumbBmp != null) {
						Bitmap bmp = Bitmap.createScaledBitmap(thumbBmp, THUMB_SIZE, THUMB_SIZE, true);
						msg.thumbData = jpegBmpToByteArray(bmp, true);

						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("url");
						req.message = msg;
						req.scene = scene;
						api.sendReq(req);
						thumbBmp.recycle();
					} else {
						ToastUtil.show(mContext, "数据加载失败，请稍后重试。。。");
					}


				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on every outcome, including exceptions, so the loading dialog never
					// stays up.
					mAlertDialog.dismiss();
					finish();
				}
			}
		}).start();

	}


	private void sharePicToWeiXin(final String imageUrl, final int scene) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives the worker thread a Looper, which Android Toasts need when created off the
				// main thread; loop() then runs that thread's queue after the share.
				Looper.prepare();
				try {
					WXMediaMessage msg = new WXMediaMessage();
					Bitmap bitmap = ImageOptions.decodeBitmap(imageUrl);
					if (bitmap != null) {
						// Sends the full decoded bitmap as the image, with no thumbnail data set.
						WXImageObject imgObj = new WXImageObject(bitmap);
						msg.mediaObject = imgObj;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = msg;
						req.scene = scene;
						api.sendReq(req);
						bitmap.recycle();
					} else {
						ToastUtil.show(mContext, "数据加载失败，请稍后重试。。。");
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					mAlertDialog.dismiss();
					finish();
				}
				Looper.loop();
			}
		}).start();
	}


	/**
	 * 分享文本到微信
	 */
	private void shareTextToWeiXin(String title, String content, final int scene){

		// Plain text is still sent as a webpage message, linking a fixed download page with the
		// bundled icon as thumbnail.
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = "http://share.example/download";
		checkArgsReasonable(webpageObject.checkArgs(), WXWebpageObject.class.getName());
		checkArgsReasonable(webpageObject.checkArgs(), WXTextObject.class.getName());
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpageObject;

		// The title falls back to content when empty; the description is always content.
		msg.description = content;
		if (TextUtils.isEmpty(title)) {
			msg.title = content;
		} else {
			msg.title = title;
		}

		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.jxapp_share_icon);
		msg.thumbData = pngBmpToByteArray(thumb, true);


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);

		mAlertDialog.dismiss();
		finish();
	}

	/**
	 * Runs on the calling thread. It uses the same chat/timeline title rules as
	 * shareImageUrlToWeiXin, with the bundled icon as thumbnail.
	 */
	private void shareURLToWeiXin(String title, String content, final String webpageUrl, final int scene){
		WXWebpageObject object = new WXWebpageObject();
		object.webpageUrl = webpageUrl;

		checkArgsReasonable(object.checkArgs(), WXWebpageObject.class.getName());
		WXMediaMessage msg = new WXMediaMessage(object);


		if (scene == SendMessageToWX.Req.WXSceneSession) {
			if (TextUtils.isEmpty(title)) {
				msg.title = content;
			} else {
				msg.title = title;
			}
			msg.description = content;
		} else {
			//朋友圈
			if (!TextUtils.isEmpty(content)) {
				msg.title = content;
			} else {
				msg.title = title;
			}
		}

		Bitmap thumb = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.jxapp_share_icon);
		msg.thumbData = pngBmpToByteArray(thumb, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
		mAlertDialog.dismiss();
		finish();
	}




	// 图片压缩与转化——字节数组
	public static byte[] jpegBmpToByteArray(Bitmap image, boolean needRecycle) {
		// Starts at quality 100 and lowers it by 1 while the size in whole KB exceeds
		// THUMB_DATA_SIZE_MAX. Integer division accepts up to 32767 bytes, since 32767/1024 = 31.
		// The last try is at quality 0, so the result can still exceed the cap. With needRecycle,
		// the caller must not use the bitmap afterwards.
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, output);

		while ((output.toByteArray().length / 1024) > SharePopup.THUMB_DATA_SIZE_MAX) {
			quality--;
			output.reset();
			image.compress(Bitmap.CompressFormat.JPEG, quality, output);

			if (quality < 1) {
				break;
			}
		}

		if (needRecycle) {
			image.recycle();
		}
		byte[] result = output.toByteArray();

		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	// 图片压缩与转化——字节数组
	public static byte[] pngBmpToByteArray(Bitmap image, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the 100 is ignored and no size cap applies.
		image.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			image.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}


	private String buildTransaction(final String type) {
		// Returns the type followed by the current epoch milliseconds, for example "img" plus the
		// millis; a null type gives the millis alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	private void checkArgsReasonable(boolean check, String arg) {
		// Only shows a toast naming the given class; callers continue and send the request anyway.
		if (!check) {
			ToastUtil.show(mContext, "分享的内容有误:" + arg);
		}
	}

	/**
	 * Width and height in pixels of the square JPEG thumbnail in shareImageUrlToWeiXin.
	 */
	private static final int THUMB_SIZE = 150;

	/**
	 * Size cap in kilobytes for the JPEG thumbnail loop.
	 */
	public static final int THUMB_DATA_SIZE_MAX = 31;


	public void shareImgToWeiXin(int scene){
		// Decoded with bounds of 320 and 680. On null it dismisses the dialog and finishes without
		// sending.
		Bitmap bitmap = ImageOptions.decodeBitmapSized(imagePath, 320, 680);
		if(bitmap==null){
			AppLogger.infoMessage("获取到的班级码图片或者截图的Bitmap是NULL");
			mAlertDialog.dismiss();
			finish();
			return;
		}

		// Runs on the calling thread and sends the decoded bitmap as the image, with no thumbnail
		// data.
		WXImageObject imgObj = new WXImageObject(bitmap);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;


		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);

		mAlertDialog.dismiss();
		finish();
	}


	/**
	 * Logs QQ share errors and cancellations; completion does nothing.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object o) {

		}

		@Override
		public void onError(UiError e) {
			AppLogger.debug("onError:", "code:" + e.errorCode + ", msg:"
			+ e.errorMessage + ", detail:" + e.errorDetail);
		}

		@Override
		public void onCancel() {
			AppLogger.debug("onCancel", "");
		}
	}


	/**
	 * An empty imageUrl falls back to the launcher icon as an android.resource URI. Title and
	 * summary each fall back to the other text: with title "" and content "C", both are "C".
	 * Unlike the WeChat paths, this one dismisses the dialog but does not finish the activity.
	 */
	private void onClickShareToQQ() {
		Bundle params = new Bundle();
		params.putString("targetUrl",url);

		if (TextUtils.isEmpty(imageUrl)) {
			String path="android.resource://" + getApplicationContext().getPackageName() + "/" + R.drawable.jx_ic_launcher;
			Uri uri = Uri.parse(path);
			params.putString("imageLocalUrl", uri.toString());
		} else {
			params.putString("imageUrl", imageUrl);
		}

		if(TextUtils.isEmpty(title)){
			params.putString("title",content);
		}else{
			params.putString("title",title);
		}

		if(!TextUtils.isEmpty(content)){
			params.putString("summary",content);
		}else{
			params.putString("summary", title);
		}

		params.putString("mini_program_appid", "YOUR_QQ_APP_ID");
		params.putString("appName", "示例应用");

		tencent.shareToQQ(this, params, new BaseUiListener());
		mAlertDialog.dismiss();
	}



}
