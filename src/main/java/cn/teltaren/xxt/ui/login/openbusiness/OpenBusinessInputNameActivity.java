/*
 * Collects a child's name, an optional phone number, a class and a business, checks that they are
 * filled in, and passes them to the next screen in the flow. The class and business come from one
 * of two sources. One is the "sweep" intent extra, which is decoded and parsed into a response
 * object when the screen is created. The other is local broadcasts sent back by the class and
 * business picker screens, which set fields that onClick later reads. The receiver is registered
 * in onCreate and removed in onDestroy, and the verification-code request reports back through
 * onGetResult.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.StringUtil;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import android.support.v4.content.LocalBroadcastManager;
import cn.teltaren.xxt.bean.OpenBusinessGetSmsModelResponse;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.ssp.util.encryption.CustomDES3Util;

import java.util.HashMap;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class OpenBusinessInputNameActivity extends XXTBaseActivity
		implements
			View.OnClickListener,
			ResultCallback {
	/**
	 * Extra key for the encoded payload; when the launching intent carries it, class and business
	 * are taken from that payload instead of from the picker broadcasts.
	 */
	public static final String SWEEP = "sweep";
	private MyCenterReceiver centerReceiver;
	private ImageView backBtn;
	private Button submit;
	private EditText nameEdit;
	private TextView classEdit;
	private LinearLayout selectBtn, selectBusBtn;
	private TextView busTv;
	private TextView otherPhone;
	/**
	 * classId, businessId and areaAbb are set only by the broadcast receiver and are forwarded
	 * only on the path where Result is empty.
	 */
	private String classId;
	private String businessId;
	/**
	 * className and businessName start as "" so the empty checks in onClick block progress until a
	 * scan or a broadcast sets them.
	 */
	private String className = "";
	private String businessName = "";
	private String areaAbb;
	private TextView title;
	private Bundle bundle;
	/**
	 * Raw encoded extra; whether it is empty decides which source onClick forwards to the next
	 * screen.
	 */
	private String Result;
	private OpenBusinessGetSmsModelResponse Response;
	private String resultStr;
	/**
	 * Defaults to a single space and is replaced by the class broadcast; it is forwarded as
	 * "content" on both submit paths.
	 */
	private String content = " ";
	private SharedPreferences sp = null;
	private EditText phoneEdit;
	private View line;
	private LinearLayout phoneLayout;
	private Button codeBtn;
	private RelativeLayout codeLayout;
	private EditText codeEt;
	private View coleLine;
	private TextView open_business_newcount_hint;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.open_business_input_name_activity);
		// The same "login.xml" preferences are edited by clearPwd.
		sp = OpenBusinessInputNameActivity.this.getSharedPreferences(
				"login.xml", Context.MODE_PRIVATE);
		// getBundle must run before initData so that resultStr exists, and initView must run
		// before it so that the text views are bound.
		getBundle();
		initView();
		initReceiver();
		if (!StringUtil.isEmpty(Result)) {
			initData();
		}
	}

	private void getBundle() {
		bundle = this.getIntent().getExtras();
		// Without extras or without the key, Result stays null and onCreate skips initData.
		if (bundle == null || !bundle.containsKey(SWEEP)) {
		} else {
			this.Result = bundle.getString(SWEEP);
			try {
				// If decode throws, the stack trace is printed and resultStr keeps its previous
				// value, which is null on first creation.
				this.resultStr = CustomDES3Util.decode(Result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		open_business_newcount_hint = (TextView) findViewById(R.id.open_business_newcount_hint);
		title = (TextView) findViewById(R.id.open_business_input_name_top_bar);
		phoneLayout = (LinearLayout) findViewById(R.id.open_business_phone_layout);
		phoneEdit = (EditText) findViewById(R.id.open_business_input_phone_edittext);
		line = findViewById(R.id.open_business_line);
		nameEdit = (EditText) findViewById(R.id.open_business_input_name_edittext);//姓名
		backBtn = (ImageView) findViewById(R.id.open_business_input_name_btn_back);//返回
		submit = (Button) findViewById(R.id.open_business_input_name_submit);//提交
		classEdit = (TextView) findViewById(R.id.et_class);//班级
		busTv = (TextView) findViewById(R.id.tv_bus);//业务
		selectBtn = (LinearLayout) findViewById(R.id.iv_select);
		selectBusBtn = (LinearLayout) findViewById(R.id.iv_select_bus);
		// Every clickable view is routed to the shared onClick, which tells them apart by view id.
		otherPhone = (TextView) findViewById(R.id.open_business_input_name_other_phone);
		// 动态码所需控件
		codeLayout = (RelativeLayout) findViewById(R.id.code_layout);
		codeBtn = (Button) findViewById(R.id.code_btn);
		codeEt = (EditText) findViewById(R.id.et_verifiction_code);
		coleLine = findViewById(R.id.code_line);

		backBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
		selectBtn.setOnClickListener(this);
		selectBusBtn.setOnClickListener(this);
		otherPhone.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
	}

	/**
	 * Only called when Result is non-empty. The JSON decoded from Result supplies the class and
	 * business shown on screen.
	 */
	private void initData() {
		// Copies the names into className and businessName as well as onto the screen, so the
		// empty checks in onClick pass without any broadcast arriving.
		Response = JsonParser.fromJson(resultStr,
				OpenBusinessGetSmsModelResponse.class);
		className = Response.getClassName();
		businessName = Response.getBusinessName();
		classEdit.setText(Response.getClassName());
		busTv.setText(Response.getBusinessName());
	}

	@Override
	@SuppressLint("ShowToast")
	public void onClick(View v) {
		// Trimming makes a name of only spaces count as empty in the checks below.
		String name = nameEdit.getText().toString().trim();//一定要去空格
		String phone = phoneEdit.getText().toString().trim();
		String validationCode = codeEt.getText().toString().trim();
		int id = v.getId();
		if (id == R.id.open_business_input_name_btn_back) {//返回按钮
			finish();
		} else if (id == R.id.code_btn) {
			// 获取验证码
			DialogUtil.showProgressDialog(OpenBusinessInputNameActivity.this, "正在获取验证码……");
			// The phone number is sent as typed, with no check here; the reply arrives in
			// onGetResult because this activity is passed as the callback.
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("phoneNumber", phone);//手机号
			map.put("type", 1);
			map.put("cmd", "10002");

			LoginRequestApi.getInstance().loginMobile(this, map,
					OpenBusinessInputNameActivity.this);
		} else if (id == R.id.iv_select) {//学校班级选择按钮
			if (TextUtils.isEmpty(name)) {
				ToastUtil.show(mContext, "孩子姓名不能为空");
			} else {
				// The trimmed name travels as "student" to the class picker, whose result comes
				// back through the "cn.teltaren.xxt.class" broadcast.
				Intent i = new Intent(this,
						OpenBusinessSelectCityActivity.class);
				i.putExtra("student", name);
				startActivity(i);
			}
		} else if (id == R.id.open_business_input_name_other_phone) {
			// Checks run in order (name, then class, then business), so only the first missing
			// field is reported.
			if ("".equals(name)) {
				ToastUtil.show(this, "孩子姓名不能为空");
			} else if ("".equals(className)) {
				ToastUtil.show(this, "学校班级不能为空");
			} else if ("".equals(businessName)) {
				ToastUtil.show(this, "学校开通业务不能为空班级不能为空");
			} else {
				Intent others = new Intent();
				others.putExtra("student", name);
				// A non-empty Result means the scanned response is the source; otherwise the
				// picker fields are used, and areaAbb is included only in that case.
				if (!StringUtil.isEmpty(Result)) {
					others.putExtra("classId", Response.getClassId());
					others.putExtra("business", Response.getBusinessId());
					others.putExtra("className", Response.getClassName());
					others.putExtra("businessStr", Response
							.getBusinessName());// 业务名称
				} else {
					others.putExtra("areaAbb", areaAbb);
					others.putExtra("classId", classId);
					others.putExtra("className", className);
					others.putExtra("business", businessId);
					others.putExtra("businessStr", businessName);
				}
				others.setClass(this, OpenOtherBusinessActivity.class);
				startActivity(others);
			}
		} else if (id == R.id.iv_select_bus) {
			// Business selection depends on the area of the chosen class, so a class must be
			// picked first. className starts as "" and changes through the receiver or a scan.
			if ("".equals(className)) {
				ToastUtil.show(this, "请先选择班级");
			} else {
				Intent bus = new Intent();
				// The chosen class's areaAbb is passed so the business picker can use it.
				bus.putExtra("areaAbb", areaAbb);
				bus.setClass(this, OpenBusinessSelectBusinessActivity.class);
				startActivity(bus);
			}
		} else if (id == R.id.open_business_input_name_submit) {
			if ("".equals(name)) {
				ToastUtil.show(this, "孩子姓名不能为空");
			} else if ("".equals(className)) {
				ToastUtil.show(this, "学校班级不能为空");
			} else if ("".equals(businessName)) {
				ToastUtil.show(this, "开通业务不能为空");
			} else {
				Intent submit = new Intent();
				submit.putExtra("student", name);
				submit.putExtra("phoneStr", phone);// 手机号
				// Same source choice as the other-phone branch, but the phone number and content
				// are also forwarded to the SMS model screen.
				if (!StringUtil.isEmpty(Result)) {
					submit.putExtra("classId", Response.getClassId());// 班级id
					submit.putExtra("business", Response.getBusinessId());// 业务
					submit.putExtra("className", Response.getClassName());
					submit.putExtra("businessStr", Response.getBusinessName());// 业务名称
					submit.putExtra("content", content);
				} else {
					submit.putExtra("areaAbb", areaAbb);
					submit.putExtra("classId", classId);
					submit.putExtra("className", className);
					submit.putExtra("business", businessId);
					submit.putExtra("businessStr", businessName);
					submit.putExtra("content", content);
				}
				submit.setClass(this, OpenBusinessGetSmsModelActivity.class);
				startActivity(submit);
			}
		}
	}

	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.teltaren.xxt.class");
		intentFilter.addAction("cn.teltaren.xxt.class.business");
		// The third action ends with the configured package name, so it only matches broadcasts
		// built with that same suffix.
		intentFilter.addAction("cn.teltaren.xxt.class.business."
				+ ShareData.getInstance().getConfigRead().getPkName());
		centerReceiver = new MyCenterReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(centerReceiver,
				intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Unregistering here stops broadcasts from reaching the views of a destroyed activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(centerReceiver);
		super.onDestroy();
	}

	public class MyCenterReceiver extends BroadcastReceiver {
		@Override
		@SuppressLint("NewApi")
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if ("cn.teltaren.xxt.class".equals(action)) {

				// A class broadcast sets the id, name, area and content together; the text field
				// shows content, not className.
				classId = intent.getStringExtra("classId");
				className = intent.getStringExtra("className");
				areaAbb = intent.getStringExtra("areaAbb");
				content = intent.getStringExtra("content");
				classEdit.setText(content);

			} else if ("cn.teltaren.xxt.class.business".equals(action)) {

				businessId = intent.getStringExtra("business");
				businessName = intent.getStringExtra("businessName");
				busTv.setText(businessName);

			} else if (String.valueOf("cn.teltaren.xxt.class.business."
					+ ShareData.getInstance().getConfigRead().getPkName())
					.equals(action)) {

				businessId = intent.getStringExtra("business");
				businessName = intent.getStringExtra("businessName");
				busTv.setText(businessName);

			}
		}
	}

	/**
	 * Countdown state for the code button; count resets to 60 whenever it reaches zero.
	 */
	private int count = 60;
	private boolean flag = false;

	
	/**
	 * Each message with what == 1 advances the countdown by one step. Starting from 60, sixty
	 * messages show "59秒" down to "0秒", and a sixty-first message, which sees count == 0,
	 * re-enables the button with the text "重新获取" and sets count back to 60.
	 */
	Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				if (count == 0) {
					flag = false;
					codeBtn.setBackgroundResource(R.drawable.public_sure_icon);
					codeBtn.setEnabled(true);
					codeBtn.setText("重新获取");
					count = 60;
				} else {
					count--;
					codeBtn.setText(count + "秒");
				}
			}
		}
	};

	/**
	 * Shows a fixed notice that the registration was submitted and awaits teacher review; the text
	 * is scrollable in case it overflows.
	 */
	private void exitDialog(String content) {

		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_know_dialog);
		TextView cont = (TextView) window.findViewById(R.id.public_exit_content);
		TextView sure = (TextView) window.findViewById(R.id.public_exit_submit);
		cont.setText("注册信息提交成功，请等待教师对注册信息进行审核。");
		cont.setMovementMethod(ScrollingMovementMethod.getInstance());
		sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				dialog.dismiss();
				// Confirming the dialog clears the session, wipes the stored password and closes
				// this screen.
				BaseApplication appContext = (BaseApplication) getApplication();
				BaseApplication.setSession("");
				clearPwd(2);
				finish();

			}
		});

	}

	/**
	 * With number 1 both the stored user name and password are blanked; with any other value only
	 * the password is blanked. commit writes the change synchronously.
	 */
	private void clearPwd(int number) {
		SharedPreferences.Editor ed = sp.edit();
		if (number == 1) {
			ed.putString("uname", "");
		}
		ed.putString("upwd", "");
		ed.commit();
	}

	@Override
	public void onGetResult(String requestUrl,String objectData,JSONObject object, int errorcode) {
		// Always closes the progress dialog opened by the code request. A toast is shown only when
		// errorcode is 1 or no JSON object came back; any other result shows nothing.
		DialogUtil.closeProgressDialog();
		if (errorcode == 1 || object == null) {//网络连接出错
			ToastUtil.show(OpenBusinessInputNameActivity.this, "网络连接出错，请检查网络...");
		}
		
	}

}
