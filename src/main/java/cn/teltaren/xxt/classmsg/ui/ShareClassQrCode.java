/*
 * Activity that shows a class's invite QR code and shares an invite link to WeChat chat or
 * timeline, SMS, QQ and Qzone. findWidgets resolves classId, then asks the server for the share
 * text (reply mark 100720) and the QR code (reply mark 100218). Both replies arrive in
 * onGetResult, which fills title, content, imageUrl, url and canInviteUser. onClick checks
 * canInviteUser before any share. A success from the QQ or Qzone listeners, or a WeChat result
 * delivered through EventBus, calls noticeServerPush. The static classId, mTencent and
 * isSharedSuccess are shared by every instance of the activity.
 */
package cn.teltaren.xxt.classmsg.ui;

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
import common.app.base.util.log.AppLogger;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;
import app.ui.UiUtil;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.image.ImageLoader2;

import cn.teltaren.xxt.bean.ShareBean;
import cn.teltaren.xxt.http.contacts.ContactsRequestApi;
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

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import cn.teltaren.xxt.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享班级二维码 分享到微信好友，朋友圈 分享到短信 分享到QQ，QQ空间
 */
public class ShareClassQrCode extends BaseActivity
		implements View.OnClickListener, ResultCallback {

	private ImageView qrCode;
	private TextView qrcode_description;
	// 分享到微信好友
	private TextView share_friends;
	// 分享到微信朋友圈
	private TextView share_weixin;
	// 分享到手机短信
	private TextView share_to_msg;
	// 分享到QQ好友
	private TextView share_to_qq;
	// 分享发送到QQ空间
	private TextView share_to_qzone;
	/**
	 * 获取到的二维码访问地址
	 */
	private String inviteQRCode;
	
	private String className;
	/**班级可邀请用户*/
	private int canInviteUser = 1;
	
	/**
	 * 微信
	 */
	private String 	WEIXIN_APP_ID = "";
	private 		IWXAPI api;
	
	private String  title = "";
	
	private String  content = "";
	
	private String 	imageUrl = "";
	
	private String 	url = "";
	 
	/**
	 * QQ request type: 5 sends only imageLocalUrl, while other values also send title, targetUrl
	 * and summary with a remote imageUrl.
	 */
	private int shareType = 1;

    /**
     * Qzone mode: 1 routes to shareToQzone, and any other value routes to publishToQzone.
     */
    private int shareTypeQ = 1;
	
	private int mExtarFlag = 0x00;
 
    /**
     * Static so noticeServerPush can send it after the share returns; 0 means no class, and then
     * the QR code is never requested.
     */
    public static long classId = 0;
    
    /**
     * Set true in initComponent; cleared by the title-bar back, the back key and the 100729 reply
     * in onGetResult.
     */
    public static boolean isSharedSuccess = false;
    public static Tencent mTencent;
    

    @Override
	protected void findWidgets() {
    	// User type 2 takes the class from the role; others need a classId extra, and a missing
    	// extra gives 0.
    	if(role.getUserType() == 2){
    		classId = role.getClassId();
    	}else{
    		classId = getIntent().getLongExtra("classId", 0);
    	}
    	className = getIntent().getStringExtra("className");
		// Dismissed by the first reply of any kind in onGetResult.
		ProgressDialogHelper.showProgress(ShareClassQrCode.this, "正在加载...");
		
		//调用分享内容接口
		HomeRequestApi.getInstance().ShareContent(ShareClassQrCode.this, this, 0, 0);

		WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    	api = WXAPIFactory.createWXAPI(this, WEIXIN_APP_ID, false);
    	api.registerApp(WEIXIN_APP_ID);
		
		// initView fills qrCode and qrcode_description, which onGetResult later writes to.
		initView();
		initData();

	}
	
	private void initData(){
		if(classId != 0){
			ContactsRequestApi.getInstance().getJxClassQrCode(this, classId, this);
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.share_class_qrcode;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("分享班群");
		isSharedSuccess = true;
	}

	@Override
	protected void initListener() {
		share_weixin.setOnClickListener(this);
		share_friends.setOnClickListener(this);
		share_to_msg.setOnClickListener(this);
		share_to_qq.setOnClickListener(this);
		share_to_qzone.setOnClickListener(this);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		qrCode = (ImageView) findViewById(R.id.image_qr_code);
		qrcode_description = (TextView)findViewById(R.id.qrcode_description);
		
		share_friends = (TextView) findView(R.id.share_to_wx_friends);
		share_weixin = (TextView) findView(R.id.share_to_wx_weixin);
		share_to_msg = (TextView) findView(R.id.share_to_msg);
		share_to_qq = (TextView) findView(R.id.share_to_qq);
		share_to_qzone = (TextView) findView(R.id.share_to_qzone);
		
	}
	

    
	@Override
	public void onClick(View v) {
		int rid = v.getId();
		// Checked before the clicked id, so a closed or failed invite blocks every share button
		// alike.
		if(canInviteUser == 0){
        	ToastUtil.showErrorToast(mContext, "班主任已经关闭邀请功能");
        	return ;
        }else if(canInviteUser == 2){
        	ToastUtil.showErrorToast(mContext, "二维码获取失败,不能分享");
        	return ;
        }
		if(rid == R.id.share_to_wx_weixin){
			shareToWeiXin(1);
		}else if(rid == R.id.share_to_wx_friends){
			shareToWeiXin(0);
		}else if(rid == R.id.share_to_msg){
			// Opens the messaging app with only content as the body; the null checks on title and
			// url do not change what is sent.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			if(title == null){
				title = "";
			}
			if(url == null){
				url = "";
			}
			intent.putExtra("sms_body", content);
			intent.setType("vnd.android-dir/mms-sms");
			startActivity(intent);
		}else if(rid == R.id.share_to_qq){
			qqShare();
		}else if(rid == R.id.share_to_qzone){
			shareToQzone();
		}
	}
	
    public Handler mHandler;//主线程中的Handler
    /**
     * Created lazily on the main looper, so the Qzone calls below always run on the UI thread.
     */
    private Handler getMainHandler() {
		if (mHandler == null) {
			synchronized (this) {
				if (mHandler == null) {
					mHandler = new Handler(Looper.getMainLooper());
				}
			}
		}

		return mHandler;
	}
    
    /**
     * The post is dropped without error when mTencent is still null at run time.
     */
    private void doShareToQzone(final Bundle params) {
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
	                mTencent.shareToQzone(ShareClassQrCode.this, params, qZoneShareListener);
	            }
				
			}
		});
	}
    
    private void doPublishToQzone(final Bundle params) {
		getMainHandler().post(new Runnable() {

			@Override
			public void run() {
				if (mTencent != null) {
	                mTencent.publishToQzone(ShareClassQrCode.this, params, qZoneShareListener);
	            }
				
			}
		});
	}
    
    private void qqShare() {
    	// mTencent is static, so it is created once and reused by later instances.
    	if(mTencent == null){
    		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    	}
        final Bundle params = new Bundle();
        if(shareType != 5){
    		params.putString("title", title);
        	params.putString("targetUrl", url);
        	params.putString("summary", content);
        }
        if(shareType == 5){
        	params.putString("imageLocalUrl", imageUrl);
        }else{
        	params.putString("imageUrl", imageUrl);
        }
        params.putString("appName", this.getResources().getString(R.string.jx_app_name));
        params.putInt("req_type", shareType);
        params.putInt("cflag", mExtarFlag);
        
        // The result comes back through onActivityResult with request code 10103 into
        // shareListener.
        mTencent.shareToQQ(this, params, shareListener);
    }
    
    private void shareToQzone() {
    	if(mTencent == null){
    		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    	}
        final Bundle params = new Bundle();
        
        params.putInt("req_type", shareTypeQ);
        params.putString("title", title);
        params.putString("summary", content);
        params.putString("targetUrl", url);
        ArrayList<String> imgUrls = new ArrayList<String>();
        // Qzone takes a list of image URLs; here it always holds the one share icon URL.
        imgUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imgUrls);
        
        if (shareTypeQ == 1) {
        	doShareToQzone(params);
        }else{
        	doPublishToQzone(params);
        }
    }
    
    /**
     * 分享到微信
     */
    private void shareToWeiXin(int scene){
    	
    	// Without WeChat installed this returns before EventBus registration, so onEvent will not
    	// fire for that click.
    	if(api.isWXAppInstalled()){
        	shareURLToWeiXin(title, content, url, R.drawable.jxapp_share_icon, scene);
        }else{
        	ToastUtil.showToast(mContext, "请先安装微信客户端");
        	return ;
        }
    	// The isRegistered check stops a second click from registering the same subscriber twice.
    	if(!EventBus.getDefault().isRegistered(this)){
			// 注册EvnetBus
			EventBus.getDefault().register(this);
		}
    	
    }
    

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the SDK result to the matching listener: 10104 goes to the Qzone listener and
		// 10103 to the QQ listener; any other code is ignored.
		if (requestCode == 10104) {
            Tencent.onActivityResultData(requestCode,resultCode,data,qZoneShareListener);
        }else if(requestCode == 10103){
        	Tencent.onActivityResultData(requestCode,resultCode,data,shareListener);
        }
	}
    
    @Override
    public void back(View v) {
    	isSharedSuccess = false;
    	super.back(v);
	}
	@Override
	public void onBackPressed() {
		isSharedSuccess = false;
		super.onBackPressed();
	};

    /**
     * 微信相关分享
     */
    private void shareURLToWeiXin(String title, String content, String url,
			int thumb, int scene) {
    	WXWebpageObject webpage = new WXWebpageObject();
    	webpage.webpageUrl = url;
    	WXMediaMessage msg = new WXMediaMessage(webpage);
    	// A blank description falls back to the title, so the WeChat card never shows empty text.
    	if(TextHelper.isBlank(content)){
    		content = title;
    	}
    	msg.title = title;
    	msg.description = content;
    	// The thumbnail is decoded from a drawable, encoded as PNG bytes, and then recycled, so
    	// the bitmap must not be used after this.
    	Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), thumb);
    	msg.thumbData = pngBmpToByteArray(thumbBmp, true);
    	
    	SendMessageToWX.Req req = new SendMessageToWX.Req();
    	req.transaction = buildTransaction("webpage");
    	req.message = msg;
    	req.scene = scene;
    	api.sendReq(req);
	}
	/** 
     * 获得一个唯一的一个id
     */  
    private String buildTransaction(final String type) {  
        // The ternary binds before the plus, so "webpage" gives "webpage" followed by the current
        // millis, for example "webpage12345"; null gives only the millis.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type  
                + System.currentTimeMillis();  
    }  
    
    public static byte[] pngBmpToByteArray(Bitmap bmp, boolean needRecycle) {
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         // PNG is lossless, so the quality 100 argument has no effect on the output.
         bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
         if (needRecycle) {
             bmp.recycle();
         } 

         // Bytes are copied out before close; a failing close is only printed and the array is
         // still returned.
         byte[] result = output.toByteArray();
         try {
             output.close();
         } catch (Exception e) {
             e.printStackTrace();
         }

         return result;
    } 

	/**
	 * 接口请求的回调
	 */
	@Override
	public void onGetResult(String apiName, String apiMark, JSONObject result, int errorCode) throws JSONException {
		// Dismissed for every reply, so the progress dialog closes after whichever request
		// finishes first.
		ProgressDialogHelper.dismissProgress();
		if (errorCode == 0 && result != null) {
			if (apiMark.equals("100218")) {
				// 获取班级的二维码 
				if(result.has("canInviteUser")){
					canInviteUser = result.getInt("canInviteUser");
				}
				if (result.has("inviteQRCode")) {
					inviteQRCode = result.getString("inviteQRCode");
					// The image loads only for a non-blank http URL, but the description text is
					// set whenever the key is present.
					if(!TextHelper.isBlank(inviteQRCode) && UiUtil.isHttpUrl(inviteQRCode)){
						ImageLoader2.loadAlbumImage(mContext, inviteQRCode, qrCode);
					}
					// User type 2 overrides the intent's className with the role's class name.
					if(role.getUserType() == 2){
						className = role.getClassName();
					}
					qrcode_description.setText("扫描二维码,加入"+className);
					
				}
			}else if("100720".equals(apiMark)){
				ShareBean share = JsonParser.fromJson(result.toString(), ShareBean.class);
				// A null bean leaves the earlier empty strings, so the shares then go out with
				// blank text and URL.
				if(share != null){
					title = share.getTitle();
					content = share.getContent();
					imageUrl = share.getIcon();
					url = share.getUrl();
				}
			}else if("100729".equals(apiMark)){
				// This reply clears isSharedSuccess and logs the push notice.
				isSharedSuccess = false;
				AppLogger.log("ShareClassQrCode","QQ,或者QQ空间分享班级二维码回调成功,通知IM推送消息成功");
			}
		} else if (apiMark.equals("100218")) {
			canInviteUser = 2;
			qrCode.setVisibility(View.GONE);
			qrcode_description.setText("获取班级二维码失败");
		}
		
	}
	
	/**
	 * QQ好友分享监听器
	 */
	IUiListener shareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    	// The cancel toast is skipped for the image-only request type 5.
	    	if(shareType != 5){
	    		Toast.makeText(ShareClassQrCode.this, "您取消了分享！ ", Toast.LENGTH_SHORT).show();
	    	}
	    }
	    @Override
	    public void onComplete(Object response) {
	    	Toast.makeText(ShareClassQrCode.this, "分享成功！", Toast.LENGTH_SHORT).show();
	    	// A completed QQ share asks the server to push an IM message; the reply returns to
	    	// onGetResult.
	    	noticeServerPush(3);
	    }
	    @Override
	    public void onError(UiError e) {
	    	Toast.makeText(ShareClassQrCode.this, "分享失败！ " +e.errorMessage, Toast.LENGTH_SHORT).show();
	    }

	};
	
	/**
	 * QQ空间分享监听
	 */
	IUiListener qZoneShareListener = new IUiListener() {
	    @Override
	    public void onCancel() {
	    	// Unlike the QQ listener, every Qzone cancel shows the toast.
	    	Toast.makeText(ShareClassQrCode.this, "您取消了分享！ ", Toast.LENGTH_SHORT).show();
	    }
	    @Override
	    public void onComplete(Object response) {
	    	Toast.makeText(ShareClassQrCode.this, "分享成功！", Toast.LENGTH_SHORT).show();
	    	noticeServerPush(3);
	    }
	    @Override
	    public void onError(UiError e) {
	    	Toast.makeText(ShareClassQrCode.this, "分享失败！ " +e.errorMessage, Toast.LENGTH_SHORT).show();
	    }

	};
	
	/**
	 * 分享成功之后，通知服务器IM推送消息
	 */
	public void noticeServerPush(int type) {
		// classId goes as a decimal string, and the reply is handled in onGetResult.
		ContactsRequestApi.getInstance().remindServicePush(this,classId+"",this);
	}
	
	/**
	 * 收到微信分享回调的EventBus事件
	 * @param intent
	 */
	public void onEvent(Intent intent) {
		// WeChat results without an IS_SUCCESS extra that is true are ignored.
		if (!intent.getBooleanExtra("IS_SUCCESS", false)) {
			return;
		}
		//调用IM推送消息,通知IM服务器,微信分享成功
		noticeServerPush(1);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the subscriber that shareToWeiXin registered, so later WeChat events no
		// longer reach this activity.
		super.onDestroy();
		// 注销Event
		EventBus.getDefault().unregister(this);
	}
}
