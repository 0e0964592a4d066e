/*
 * Lets the user replace their phone number in two steps: request a code for the new number, then
 * submit the number with that code. Both requests answer through onGetResult, told apart by
 * command name. A successful code request starts a countdown in which a self-reposting Runnable
 * sends message 1 to handler1 once a second while counting is true, and handler1 lowers count and
 * re-enables the code button at zero. A successful change finishes all activities and opens the
 * login screen with the reLogin flag.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.http.ResultCallback;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import common.app.base.util.json.JsonParser;
import app.text2.TextHelper;

import cn.teltaren.xxt.bean.BaseResponse;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.view.TelEdittext;

import cn.teltaren.xxt.R;

import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener, ResultCallback {

	private TelEdittext telNo = null;
	private Button btnCode;

	private EditText verificationEt;
	private Button cancel_btn;
	private Button confirm_btn;
	private String phone;
	/**
	 * counting and count are shared between the countdown Runnable and handler1, both running on
	 * the main thread.
	 */
	private boolean counting = false;
	private int count = 60;

	private void addListener() {
		btnCode.setOnClickListener(this);
		cancel_btn.setOnClickListener(this);
		confirm_btn.setOnClickListener(this);
	}

	private void initModule() {
		telNo = (TelEdittext) findViewById(R.id.tel_num_et);
		btnCode = (Button) findViewById(R.id.login_code_btn);
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		verificationEt = (EditText) findViewById(R.id.et_verifiction_code);
	}

	/**
	 * 验证手机号码
	 * 
	 * @param mobileNums
	 * @return 是否为手机号码
	 */
	public static boolean isMobileNumber(String mobileNums) {
		// Example: 13812345678 matches (1, then 3, then nine digits); a number starting with 12
		// does not.
		String telRegex = "^[1][3,4,5,7,8][0-9]{9}$";// 第1位为数字1，第二位为3、4、5、7、8中的一个，后面是0～9的数字，有9位。
		return Pattern.compile(telRegex).matcher(mobileNums).matches();
	}

	private void updatePhone() {
		// The progress dialog is closed in onGetResult.
		ProgressDialogHelper.showProgress(this, "正在" + "更改手机号" + "....");

		LoginRequestApi.getInstance().updatePhone(this, phone, verificationEt.getText().toString(), this);

	}

	/**
	 * Runs once per tick. At 0 it clears counting, which stops the repeating runnable, turns the
	 * button back on and resets count.
	 */
	Handler handler1 = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (count == 0) {
					counting = false;
					btnCode.setBackgroundResource(R.drawable.public_sure_icon);
					btnCode.setEnabled(true);
					btnCode.setText("重新获取");
					count = 60;
				} else {
					// Starting from 60 the first tick shows 59秒; the 60th tick reaches 0 and the
					// 61st, about 60 seconds after the first, resets the button.
					count--;
					btnCode.setText(count + "秒");
				}
			}
		};
	};

	@Override
	protected void findWidgets() {
		initModule();
	}

	@Override
	protected int getLayout() {
		return R.layout.change_phone_layout;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("更换手机号");
		addListener();
	}

	@Override
	public void onClick(View v) {
		// The number is read on every click with all spaces removed, so "138 1234 5678" becomes
		// 13812345678.
		phone = telNo.getText().toString().trim().replaceAll(" ", "");
		if (v.getId() == R.id.login_code_btn) {
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextHelper.isPhoneNumber(phone)) {
				ProgressDialogHelper.showProgress(ChangePhoneActivity.this, "正在发送..");
				HashMap<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("phoneNumber", phone);
				// onGetResult recognises this reply by the same cmd value.
				parameters.put("type", 4);
				parameters.put("cmd", "10002");
				LoginRequestApi.getInstance().loginMobile(this, parameters, this);

			} else {
				Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
				return;
			}
		} else if (v.getId() == R.id.confirm_btn) {
			// Confirm checks only that both fields are non-empty, not the number's format.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
				return;
			} else if (TextUtils.isEmpty(verificationEt.getText().toString())) {
				Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
				return;

			} else {
				updatePhone();
			}

		} else if (v.getId() == R.id.cancel_btn) {
			// Cancel clears both fields and closes the screen without any request.
			telNo.setText("");
			verificationEt.setText("");
			finish();
		}
	}

	@Override
	public void onGetResult(String tag, String cmdName, JSONObject jsonObject, int statusCode) throws JSONException {
		// The progress dialog is closed first, for any reply.
		ProgressDialogHelper.dismissProgress();
		if (statusCode == 0 && jsonObject != null) {
			if (cmdName.equals("10002")) {
				// Set before the state is checked. The countdown runnable keeps running only while
				// counting is true.
				counting = true;
				BaseResponse base = JsonParser.parseObject(jsonObject.toString(), BaseResponse.class);
				if (base.getState() == 1) {
					ToastUtil.showToast(this, base.getMsg());
					final Handler handler = new Handler();
					// Starts right away, then reposts itself every second until handler1 clears
					// counting when count reaches 0.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (counting) {
								if (count >= 0) {
									handler1.sendEmptyMessage(1);
									handler.postDelayed(this, 1000);
								} else {
									return;
								}
							} else {
								return;
							}
						}
					}, 0);
					// The code button stays locked for the countdown; the code field and confirm
					// are enabled only after a successful send.
					btnCode.setEnabled(false);
					btnCode.setBackgroundResource(R.drawable.enble_color_public_btn);
					confirm_btn.setEnabled(true);
					verificationEt.setEnabled(true);
				} else {
					// A failed send disables the code field and confirm until a later send
					// succeeds.
					verificationEt.setEnabled(false);
					confirm_btn.setEnabled(false);
					ToastUtil.showToast(this, jsonObject.getString("msg"));
				}

			} else if (cmdName.equals("100017")) {

				try {
					final int state = jsonObject.getInt("state");
					String msg = jsonObject.getString("msg");
					if (state == 1) {
						// On success finishAll runs first, then the login screen is opened with
						// flag reLogin and this activity finishes as well.
						BaseActivity.finishAll();
						Bundle bundle = new Bundle();
						bundle.putString("flag", "reLogin");
						ActivityNavigator.startActivityWithExtras(this, ActivityNames.newsLoginActivity, bundle);
						this.finish();
					} else {
						ToastUtil.showToast(this, msg);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

}
