/*
 * Opens a paid business for the current user through an SMS-style verification code. It reads a
 * BusinessAllList from the intent, shows the user name, business name and monthly price, and waits
 * for button clicks. "Get code" requests a code and starts a 60-second countdown on the button,
 * and "open" submits the entered code. A successful open triggers a user-info refresh, whose reply
 * copies committee fields into the application role and closes the screen.
 */
package cn.teltaren.xxt.ui.setting.business;

import cn.teltaren.xxt.R;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.api.userinfo.UserInfoApi;
import cn.teltaren.xxt.bean.BusinessAllList;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import org.json.JSONObject;

public class BusinessOpenDetailGDActivity extends XXTBaseActivity implements View.OnClickListener,ResultCallback {

	private TextView titleText,backText;
	private EditText userNameEdit,businessNameEdit,priceEdit,verifyCodeEdit;
	private Button getCodeButton,openButton;
	private BusinessAllList businessBean = null;
	private int familyId;
	private int openType;
	private CountdownHandler countdownHandler;
	private int remainingSeconds;
	/**
	 * Start value for the countdown; remainingSeconds counts down from it.
	 */
	private int countdownSeconds = 60;
	/**
	 * Cleared when a code is requested and set again only when the countdown reaches 0, so only
	 * one request and countdown run at a time.
	 */
	private boolean canRequestCode = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_open_detail_gd);
		// The "bean" extra is required, since onCreate and every click dereference its business
		// bean.
		businessBean = (BusinessAllList) getIntent().getSerializableExtra("bean");
		familyId = getIntent().getIntExtra("familyId", -1);
		openType = getIntent().getIntExtra("open", 1);
		
		titleText = (TextView) findViewById(R.id.tvTitle);
		backText = (TextView) findViewById(R.id.tvBack);
		userNameEdit = (EditText) findViewById(R.id.etUserName);
		businessNameEdit = (EditText) findViewById(R.id.etBusinessName);
		priceEdit = (EditText) findViewById(R.id.etPrice);
		verifyCodeEdit = (EditText) findViewById(R.id.etVerifictionCode);
		getCodeButton = (Button) findViewById(R.id.btnGetVerifictionCode);
		openButton = (Button) findViewById(R.id.btnOpenBusiness);
		
		backText.setOnClickListener(this);
		openButton.setOnClickListener(this);
		getCodeButton.setOnClickListener(this);
		
		userNameEdit.setText(role.getUsername());
		businessNameEdit.setText(businessBean.getBusinessBean().getName());
		// A price of 10, for example, is shown as "10元/月".
		priceEdit.setText(businessBean.getBusinessBean().getPrice()+"元/月");
		countdownHandler = new CountdownHandler();
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		// Both values are read on every click, including the back button.
		String verifyCode = verifyCodeEdit.getText().toString().trim();
		String businessCode = businessBean.getBusinessBean().getBusinessCode();
		if(id == R.id.tvBack){
			finish();
		}else if(id == R.id.btnGetVerifictionCode){
			if(canRequestCode){
				canRequestCode = false;
				showDialog("正在获取验证码，请稍后");
				// The request and the countdown start together; a failed request still waits out
				// the full countdown.
				FoundCpApi.getInstance(mContext).requestVerifyCode(businessCode, 1, this);
				
				CountdownTask task = new CountdownTask();
				task.execute();
			}
		}else if(id == R.id.btnOpenBusiness){
			if(TextUtils.isEmpty(verifyCode)){
				ToastUtil.showToast(mContext, "请填写验证码");
			}else{
				showDialog("正在开通业务，请稍后");
				FoundCpApi.getInstance(mContext).openBusiness(businessCode, 1, verifyCode, this);
			}
		}
	}

	@Override
	public void onGetResult(String url, String code, JSONObject content,
			int error) {
		try{
			// Only error 0 with non-null content is treated as a response; a 100023 reply that
			// fails still closes the screen.
			if(error == 0 && content != null){
				if(code.equals("10002")){
					ToastUtil.showToast(mContext, "请求成功");
				}else if(code.equals("10092")){
					// State 1 means the business was opened. The follow-up user-info request
					// answers with code 100023 and ends in the branch below.
					if(content.getInt("state") == 1){
						ToastUtil.showToast(mContext, "业务开通成功");
						UserInfoApi.getInstance(mContext).requestUserInfo((ResultCallback) this);
					}else{
						ToastUtil.showToast(mContext, content.getString("msg"));
					}
				}else if(code.equals("100023")){
					//获取用户信息
					BaseApplication.getRole().setIsCommittee(content.getInt("isCommittee"));
					BaseApplication.getRole().setCommitteeJid(content.getString("committeeJid"));
					BaseApplication.getRole().setCommitteeId(content.getInt("committeeId"));
					BaseApplication.getRole().setLevel(content.getInt("level"));
					// Refreshes the activity's own role reference after the shared role has been
					// updated.
					role = BaseApplication.getRole();
					finish();
				}
			}else if(code.equals("100023")){
				finish();
			}
		}catch(Exception e){}
		closeDialog();
	}
	
	class CountdownTask extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			// Starting at 60, one message is posted about every second. The handler shows "60秒"
			// down to "1秒", then "重新获取" at 0. The loop ends once the handler's decrement makes the
			// value -1.
			remainingSeconds = countdownSeconds;
			// the handler decrements remainingSeconds on the main thread
			while(remainingSeconds >= 0){
				try{
					countdownHandler.sendEmptyMessage(1);
					Thread.sleep(1000);
				}catch(Exception e){}
			}
			return null;
		}
	}
	
	class CountdownHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				// At 0 the button text changes and requests are allowed again; the decrement below
				// then stops the background loop.
				if(remainingSeconds == 0){
					canRequestCode = true;
					getCodeButton.setText("重新获取");
				}else{
					getCodeButton.setText(remainingSeconds+"秒");
				}
				remainingSeconds--;
			}
		}
	}
}
