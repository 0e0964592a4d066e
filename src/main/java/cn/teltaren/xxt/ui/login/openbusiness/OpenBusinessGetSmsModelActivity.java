/*
 * Shows a service order's student, class and service, taken from the launching extras, asks the
 * server for the SMS text and target number, and on confirm sends that text as an SMS. onCreate
 * reads the extras, registers the two status receivers, fills the views and starts the request.
 * onGetResult fills msn, phone and the template views. onClick checks both values and calls
 * sendOrdinarySMS. Its sent and delivered broadcasts come back to the receivers until onDestroy
 * unregisters them.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.LogUtil;
import android.text.TextUtils;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.OpenBusinessGetSmsModelResponse;
import cn.teltaren.xxt.bean.OpenBusinessSmsModelResponse;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.List;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 业务开通获取短信模版
 * 
 */
public class OpenBusinessGetSmsModelActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	/**
	 * Each action string is used both for the PendingIntent sent with the message and for the
	 * IntentFilter of its receiver, so changing one side alone stops the matching callbacks.
	 */
	String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	private TextView businessText; // 开通业务
	private TextView schoolText; // 学校班级名称
	private TextView nameText;// 名字
	private TextView SmsContent;// 内容
	private TextView hintText;// 提示
	private TextView mtextview;
	private LinearLayout layone;
	private LinearLayout laytwo;
	private ImageView backBtn; // 返回按钮
	private Button sureOpenBtn;// 确认开通按钮
	private OpenBusinessGetSmsModelResponse Response;
	private OpenBusinessSmsModelResponse response;
	private String Result;
	private AsyncTask asyncTask;
	private String student;
	private String businessStr;
	private String content;
	private String contentStr;
	private Bundle bundle;
	private String business;
	public static final String SWEEP = "sweep";
	public static final String CONTENT = "content";
	public static final String STUDENT = "student";
	public static final String PHONE = "phoneStr";
	public static final String BUSINESS = "business";
	public static final String BUSINESSSTR = "businessStr";
	public static final String AREAABB = "areaAbb";
	private String areaAbb;
	private String classId;
	public static final String CLASSID = "classId";
	public static final String CLASSNAME = "className";
	private String className;
	private String phoneStr;
	/**
	 * Both start empty, so a confirm before the server reply is refused by the check in onClick;
	 * phone may be replaced first by the PHONE extra.
	 */
	private String msn = "";
	private String phone = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_business_getsms_model_activity);
		bundle = getIntent().getExtras();
		// Each extra is copied only when its key is present; a missing key leaves the field null,
		// or, for phone, at its empty default.
		if (bundle.containsKey(SWEEP)) {
			Result = bundle.getString(SWEEP);
		}
		if (bundle.containsKey(AREAABB)) {
			areaAbb = bundle.getString(AREAABB);
		}
		if (bundle.containsKey(CLASSID)) {
			classId = bundle.getString(CLASSID);
		}
		if (bundle.containsKey(STUDENT)) {
			student = bundle.getString(STUDENT);
		}
		if (bundle.containsKey(BUSINESS)) {
			business = bundle.getString(BUSINESS);
		}
		if (bundle.containsKey(CLASSNAME)) {
			className = bundle.getString(CLASSNAME);
		}
		if (bundle.containsKey(BUSINESSSTR)) {
			businessStr = bundle.getString(BUSINESSSTR);
		}
		if (bundle.containsKey(CONTENT)) {
			content = bundle.getString(CONTENT);
		}
		if (bundle.containsKey(PHONE)) {
			phone = bundle.getString(PHONE);
		}
		// Registered before the request and before any send, and paired with the unregister calls
		// in onDestroy.
		registerReceiver(sendMsgBroadcastReceiver,
				new IntentFilter(SENT_SMS_ACTION));
		registerReceiver(deliveredBroadcastReceiver, new IntentFilter(
				DELIVERED_SMS_ACTION));
		initView();
		loadData();

	}

	private void loadData() {
		// This dialog stays up until onGetResult closes it, whatever the error code.
		DialogUtil.showProgressDialog(this, "加载数据中...");
		LoginRequestApi.getInstance().msmTemplet(this, student, classId,
				business, this);
	}

	private void initView() {
		mtextview = (TextView) findViewById(R.id.open_business_getsms_model_top_bar);
		backBtn = (ImageView) findViewById(R.id.open_business_getsms_model_btn_back);
		backBtn.setOnClickListener(this);
		sureOpenBtn = (Button) findViewById(R.id.open_business_getsms_model_open_button);
		sureOpenBtn.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.open_business_getsms_model_name_text);
		nameText.setText(student);
		schoolText = (TextView) findViewById(R.id.open_business_getsms_model_school_text);
		schoolText.setText(content);
		businessText = (TextView) findViewById(R.id.open_business_getsms_model_business_text);
		businessText.setText(businessStr);
		SmsContent = (TextView) findViewById(R.id.open_business_getsms_model_content_text);
		hintText = (TextView) findViewById(R.id.open_business_getsms_model_hint_text);
	}

	/**
	 * 广播接收者 发送信息
	 */
	private BroadcastReceiver sendMsgBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			// Closes the sending dialog opened in sendOrdinarySMS; with a multi-part message this
			// happens on the first part's report.
			DialogUtil.closeProgressDialog();
			// The platform sets this result code when the sent PendingIntent fires; anything other
			// than RESULT_OK is reported as a failure.
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				break;
			default:
				LogUtil.showLog("sendOrdinarySMS", "短信发送失败");
				ToastUtil.show(OpenBusinessGetSmsModelActivity.this, "短信发送失败");
				break;
			}
		}
	};

	/**
	 * 广播接收者 短信送达
	 */
	private BroadcastReceiver deliveredBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			LogUtil.showLog("sendOrdinarySMS", "收信人已经成功接收");
			ToastUtil.show(OpenBusinessGetSmsModelActivity.this, "收信人已经成功接收");
		}
	};

	/**
	 * 发送短信
	 */
	@SuppressLint("NewApi")
	private void sendOrdinarySMS(String content, String mobileNumber) {
		System.err.println("mobileNumber = " + mobileNumber);
		DialogUtil.showProgressDialog(this, "短信发送中");
		// Both PendingIntents use request code 0 and flags 0 and differ only by action, so they
		// stay distinct; every part reuses them, so each part triggers its own sent and delivered
		// broadcast.
		PendingIntent sentPI = PendingIntent.getBroadcast(this, 0, new Intent(
				SENT_SMS_ACTION), 0);
		PendingIntent deliveredPI = PendingIntent.getBroadcast(this, 0,
				new Intent(DELIVERED_SMS_ACTION), 0);

		// 默认的短信管理器(安卓自带的短信功能)
		SmsManager smsManager = SmsManager.getDefault();

		// 长短信的时候使用
		List<String> divideContents = smsManager.divideMessage(content);
		// For example, a text that divideMessage splits into three parts gives three
		// sendTextMessage calls, three sent reports and up to three delivery toasts.
		for (String text : divideContents) {
			smsManager.sendTextMessage(mobileNumber, null, text, sentPI,
					deliveredPI);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.open_business_getsms_model_btn_back) {
			this.finish();

		} else if (id == R.id.open_business_getsms_model_open_button) {// 确认开通
			// Sends msn to phone; an empty msn means no usable server reply has arrived yet, so
			// nothing is sent.
			if(TextUtils.isEmpty(msn) || TextUtils.isEmpty(phone)){
				ToastUtil.show(this, "发送信息不完整，请返回上一步进行操作");
			}else{
				sendOrdinarySMS(msn, phone);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendMsgBroadcastReceiver);
		unregisterReceiver(deliveredBroadcastReceiver);
	}

	@Override
	public void onGetResult(String tag, String code, JSONObject result,
			int errorCode) {
		DialogUtil.closeProgressDialog();
		// 返回码不为 1 时解析短信模版
		if (errorCode != 1) {
			try {
				msn = result.getString("msn");
				SmsContent.setText(msn);
				phone = result.getString("phone");
				hintText.setText(Html.fromHtml("以上信息将发送至" + phone
						+ "，我们将为<font color=\"#3DB593\">本机</font>开通您所选择的业务，确认无误请点击“确认开通”。"));
				// Reached only when both keys parsed, after which a confirm can send.
				sureOpenBtn.setEnabled(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
