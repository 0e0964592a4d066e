/*
 * Shows a share screen with a QR image and buttons that send a link to WeChat chat or Timeline,
 * SMS, QQ or Qzone. getIntentData fills title, content, imageUrl and url from extras.
 * initComponent shows a progress dialog, requests share content from the server and creates the
 * WeChat API. onGetResult overwrites the four fields and reloads the QR image. Each share handler
 * reads the fields when it is clicked, so a click before the response arrives uses the values from
 * the extras. The static Tencent instance is created lazily by the QQ and Qzone paths and shared
 * across instances.
 */
package cn.teltaren.xxt.ui.share;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.text2.TextHelper;
import app.image.ImageLoader2;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.bean.ShareBean;
import cn.teltaren.xxt.http.home.HomeRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * Share screen for WeChat, SMS, QQ and Qzone. Intent extras give initial values, and the server
 * response (cmd "100720") replaces them.
 */
public class ShareToWX extends BaseActivity implements View.OnClickListener,ResultCallback {
	
	/**
	 * Extra keys read by getIntentData.
	 */
	public static final String CONTENT="content";
	public static final String IMAGEURL="imageUrl";
	
	public static final String TITLE="title";
	public static final String URL="url";
	
	/**
	 * Static, so the instance created by the first QQ or Qzone share is reused by later instances
	 * of this activity; the Qzone posting helpers skip the call while it is still null.
	 */
	public static Tencent mTencent;
	private IWXAPI api;
	private int appIconResId;
	
	private ImageView code;
	
	/**
	 * Receives Qzone results, including those forwarded from onActivityResult, and reports cancel,
	 * success or error by toast.
	 */
	IUiListener qZoneShareListener = new IUiListener() {
		@Override
		public void onCancel() {
			Toast.makeText(ShareToWX.this, "您取消了分享！ ", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareToWX.this, "分享成功！", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareToWX.this, "分享失败！ " + e.errorMessage,
			Toast.LENGTH_SHORT).show();
		}
	};

	/**
	 * QQ share callbacks; the cancel toast is suppressed when shareType is 5.
	 */
	IUiListener shareListener = new IUiListener() {
		@Override
		public void onCancel() {
			if (shareType != 5)
				Toast.makeText(ShareToWX.this, "onCancel: ", Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onComplete(Object response) {
			Toast.makeText(ShareToWX.this, "onComplete: " + response.toString(), Toast.LENGTH_SHORT).show();
		}
		@Override
		public void onError(UiError e) {
			Toast.makeText(ShareToWX.this, "onError: " + e.errorMessage, Toast.LENGTH_SHORT).show();
		}
	};
	
	private String title="";
	private String content="";
	private String imageUrl="";
	private String url="";
	
	private String hintStr="";
	private String textStr="";

	/**
	 * Sent as QQ req_type; nothing in this class changes it from 1, so qqShare sends title, link,
	 * summary and a remote imageUrl.
	 */
	private int shareType = 1;
	/**
	 * 构造一个唯一标志
	 */
	private String buildTransaction(final String type) {
		// For example type "webpage" at millis 12345 gives "webpage12345", and a null type gives
		// "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	private void doPublishToQzone(final Bundle params) {
		// Posting to the main looper runs the Tencent call on the UI thread whatever thread calls
		// this; mTencent is read when the runnable runs, not when it is posted.
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Tencent mTencent = ShareToWX.mTencent;
				if (mTencent != null) {
					mTencent.publishToQzone(ShareToWX.this, params, qZoneShareListener);
				}

			}
		});
	}
	
	private void doShareToQzone(final Bundle params) {
		getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				Tencent mTencent = ShareToWX.mTencent;
				if (mTencent != null) {
					mTencent.shareToQzone(ShareToWX.this, params, qZoneShareListener);
				}

			}
		});
	}
	
	Handler mHandler;
	/**
	 * Created on first use; the second null check under the lock keeps two threads that both pass
	 * the first check from creating two handlers.
	 */
	private Handler getMainHandler(){
		//双重加锁
		if(mHandler==null){
			synchronized (this) {
				if(mHandler==null){
					mHandler = new Handler(Looper.getMainLooper());
				}
			}
		}
		return mHandler;
	}

	private void initView() {
		code = (ImageView) this.findViewById(R.id.share_to_wx_code);
		
		TextView hint=(TextView) this.findViewById(R.id.share_to_wx_hint);
		TextView text=(TextView) this.findViewById(R.id.share_to_wx_text);

		View wxFriend = this.findViewById(R.id.share_to_wx_friends);
		View weiXin = this.findViewById(R.id.share_to_wx_weixin);
		View msg = this.findViewById(R.id.share_to_msg);
		View qq = this.findViewById(R.id.share_to_qq);
		View qzone = this.findViewById(R.id.share_to_qzone);

		// Loads the image from the extras here; onGetResult loads it again with the server's icon.
		ImageLoader2.loadAlbumImage(this, imageUrl, code);
		
		hint.setText(hintStr);
		text.setText(textStr);

		weiXin.setOnClickListener(this);
		wxFriend.setOnClickListener(this);
		msg.setOnClickListener(this);
		qq.setOnClickListener(this);
		qzone.setOnClickListener(this);
		msg.setVisibility(View.VISIBLE);

	}

	/**
	 * 将位图压缩为PNG字节数组，needRecycle为true时回收位图
	 */
	public static byte[] pngBmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void qqShare(){
		if(mTencent==null){
			// Created only when the static field is still null, so later shares reuse it.
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);	
		}
		
		final Bundle params = new Bundle();
		if (shareType != 5) {
			params.putString("title", title);
			params.putString("targetUrl", url);
			params.putString("summary", content);
		}

		// With shareType 5 only a local image path goes out; otherwise a remote image URL
		// accompanies the link.
		if (shareType == 5) {
			params.putString("imageLocalUrl", imageUrl);
		} else {
			params.putString("imageUrl", imageUrl);
		}
		params.putString("appName", getResources().getString(R.string.jx_app_name));
		params.putInt("req_type", shareType);
		params.putInt("cflag", 0);
		mTencent.shareToQQ(this, params, shareListener);
	}
	
	private void shareToQzone(){
		if(mTencent==null){
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);	
		}
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		params.putString("targetUrl", url);

		// Qzone takes a list of image URLs, so the single imageUrl is wrapped in a one-element
		// list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}
	
	/**
	 * index is the WeChat scene (chat or Timeline); without WeChat installed the screen shows a
	 * toast and closes.
	 */
	private void shareToWeiXin(int index){
		if (!api.isWXAppInstalled()){
			ToastUtil.showToast(mContext, "请先安装微信客户端");
			this.finish();
			return;
		}else{
			shareURLToWeiXin(title, content, url, appIconResId, index);
		}
	}
	
	private void shareURLToWeiXin(String title, String desp, String url, int thumId, int toType){
		WXWebpageObject webpageObject = new WXWebpageObject();
		webpageObject.webpageUrl = url;
		WXMediaMessage message = new WXMediaMessage(webpageObject);
		// A blank description falls back to the title so the card still shows text.
		if(TextHelper.isBlank(desp)){
			desp = title;
		}
		message.title = title;
		message.description = desp;
		
		// The thumbnail comes from the drawable id, is turned into PNG bytes and is then recycled,
		// since only the bytes travel in the message.
		Bitmap thumb = BitmapFactory.decodeResource(getResources(), thumId);
		byte[] thumbByte = pngBmpToByteArray(thumb, true);
		message.thumbData = thumbByte; 
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = message;
		req.scene = toType;
		api.sendReq(req);
		// Closes the screen as soon as the request goes to WeChat, without waiting for a reply.
		this.finish();
	}

	@Override
	protected void findWidgets() {
		
		// Fills the app name into the share-text format string.
		textStr=String.format(getResources().getString(R.string.xxt_app_share_text_str), getResources().getString(R.string.jx_app_name));
		hintStr="扫描二维码,下载示例校园客户端";
		
		initView();
	}

	@Override
	protected void getIntentData() {
		// With no extras all four fields keep their "" defaults; a key that is present but maps to
		// null sets its field to null.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null)
			return;
		if(bundle.containsKey(TITLE)){
			title=bundle.getString(TITLE);
		}
		if(bundle.containsKey(CONTENT)){
			content=bundle.getString(CONTENT);
		}
		if(bundle.containsKey(IMAGEURL)){
			imageUrl=bundle.getString(IMAGEURL);
		}
		if(bundle.containsKey(URL)){
			url=bundle.getString(URL);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.share_to_wx_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("分享给好友");
		appIconResId=R.drawable.jxapp_share_icon;
		ProgressDialogHelper.showProgress(this, "正在加载...");
		// onGetResult takes only status 0 as success; the progress dialog shown above is
		// dismissed there.
		HomeRequestApi.getInstance().ShareContent(this, this, 0, 0);
		// The API object must exist before any WeChat button is clicked, since shareToWeiXin calls
		// it with no null check.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Only this request code is passed on to the Tencent SDK, with the Qzone listener as the
		// receiver.
		if (requestCode == 10104) {
			Tencent.onActivityResultData(requestCode, responseCode, intent, qZoneShareListener);
		}
	}

	public void onClick(View v) {
		
		if(v.getId()==R.id.share_to_wx_friends){
			shareToWeiXin(SendMessageToWX.Req.WXSceneTimeline);
		}else if(v.getId()==R.id.share_to_wx_weixin){
			shareToWeiXin(SendMessageToWX.Req.WXSceneSession);
		}else if(v.getId()==R.id.share_to_msg){
			// Opens the SMS composer through the mms-sms type with content as the message body.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			
			if(title==null){
				title="";
			}
			
			if(url==null){
				url="";
			}
			
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}else if(v.getId()==R.id.share_to_qq){
			qqShare();				
		}else if(v.getId()==R.id.share_to_qzone){
			shareToQzone();			
		}
		
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject response, int status) {
		
		// Dismissed first, so the progress dialog closes on every result, including failures.
		ProgressDialogHelper.dismissProgress();
		
		// Any other status is treated as a failure.
		if(status==0){
			JSONObject obj=response;
			try {
				int state = obj.getInt("state");
				
				// state 1 means success; any other state shows the server's msg together with the
				// cmd and code.
				if(state==1){
					
					// Fields change only when parsing gives a non-null bean, and the QR view is
					// then reloaded with the new icon; a "50005" reply is only logged.
					if("100720".equals(cmd)){
						ShareBean share = JsonParser.parse(obj.toString(), ShareBean.class);
						if(share != null){
							title=share.getTitle();
							content=share.getContent();
							imageUrl=share.getIcon();
							this.url=share.getUrl();
							
							ImageLoader2.loadAlbumImage(this, imageUrl, code);
						}
					}else if("50005".equals(cmd)){
						AppLogger.log(mContext.getClass().getSimpleName(),"分享统计请求回来了");
						AppLogger.log(mContext.getClass().getSimpleName(),obj.toString());
					}
				}else{
					ToastUtil.showToast(mContext, cmd+" "+"Error Code:"+state+" "+obj.getString("msg"));
					return;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, R.string.toast_parsing_data_exception);
				return;
			}
			
		}else{
			ToastUtil.showToast(mContext, R.string.toast_msg_get_fail);
			return;
		}
		
	}

	
}
