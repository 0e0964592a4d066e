/*
 * A form for entering a phone card number and a device IMEI and sending them as a security-guard
 * binding. Fields start from the values stored in ApprovalEventTypes. Text watchers insert spaces
 * while the user types to group the digits. onClick removes the spaces, validates the values and
 * calls setSecurityGuardBinding with the "type" extra. When a 100912 reply is accepted,
 * onGetResult stores the entered values, clears the service number and marks the binding, shows a
 * small translucent dialog, and after 500 ms dismisses it and finishes. onDestroy dismisses that
 * dialog if it is still showing.
 */
package cn.teltaren.xxt.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.util.BtnClickUtils;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.view.NumberSpaceInsertEdittext;
import cn.teltaren.xxt.view.TelEdittext;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全守护二级界面
 */
public class SecurityGuardSettingActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {
	int type;
	Intent intent;
	Context context;
	private Button commitButton;
	TelEdittext phoneEdit;
	NumberSpaceInsertEdittext imeiEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_guard_setting_layout);
		context = this;
		intent = getIntent();
		// Defaults to 1 when the extra is absent; the guard screen passes 2.
		type = intent.getIntExtra("type", 1);
		initViews();
		setupViews();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the activity is destroyed before the delayed runnable fires, the dialog is dismissed
		// here so it does not stay tied to a destroyed activity.
		if (successDialog != null) {
			if (successDialog.isShowing()) {
				successDialog.dismiss();
			}
		}
	}

	private void initViews() {
		commitButton = (Button) findViewById(R.id.security_guard_set_commit);
		phoneEdit = (TelEdittext) findViewById(R.id.security_guard_set_phone_tv);
		imeiEdit = (NumberSpaceInsertEdittext) findViewById(R.id.security_guard_set_imei_code_tv);
	}

	private void setupViews() {
		commitButton.setOnClickListener(this);
		addTextWatchers();
		
		if (ApprovalEventTypes.getDeviceNumber() != null && !ApprovalEventTypes.getDeviceNumber().equals("")) {
			phoneEdit.setText(ApprovalEventTypes.getDeviceNumber());
		}
		if (ApprovalEventTypes.getImei() != null && !ApprovalEventTypes.getImei().equals("")) {
			imeiEdit.setText(ApprovalEventTypes.getImei());
		}
	}

	private void addTextWatchers() {
		phoneEdit.addTextChangedListener(new TextWatcher() {
			private int lastLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The length before each edit lets afterTextChanged tell typing from deleting.
				// Deleting never adds a space, so backspacing over a space is not undone.
				lastLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean grew = s.length() > lastLength;
				// Groups the number as 3-4-4. Typing the third digit gives "138", which becomes
				// "138 "; reaching "138 1234" adds another space. The append fires the watcher
				// again at length 4 or 9, which matches neither check, so it does not loop.
				if (grew && phoneEdit.getText().length() == 3) {
					phoneEdit.append(" ");
				}
				if (grew && phoneEdit.getText().length() == 8) {
					phoneEdit.append(" ");
				}
			}
		});
		imeiEdit.addTextChangedListener(new TextWatcher() {
			private int lastLength;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				lastLength = s.length();
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean grew = s.length() > lastLength;
				// Groups the IMEI as six digits, then blocks of four. A space is added at lengths
				// 6, 11, 16 and 21, so 15 digits display as "123456 7890 1234 5".
				if (grew && imeiEdit.getText().length() == 6) {
					imeiEdit.append(" ");
				}
				if (grew && imeiEdit.getText().length() == 11) {
					imeiEdit.append(" ");
				}
				if (grew && imeiEdit.getText().length() == 16) {
					imeiEdit.append(" ");
				}
				if (grew && imeiEdit.getText().length() == 21) {
					imeiEdit.append(" ");
				}
			}
		});
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onGetResult(String actionName, String requestCMD,
			JSONObject jsonObject, int status) {
		if (status == 0) {
			try {
				int result = jsonObject.getInt("state");
				// States 1 and 4 both count as accepted. Any other state shows the command, the
				// code and msg. If msg is missing, getString throws and the generic failure toast
				// from the catch is shown instead.
				if (result != 1 && result != 4) {
					ToastUtil.showToast(context, requestCMD + " Error Code:" + result + " "
							+ jsonObject.getString("msg"));
				} else if ("100912".equals(requestCMD)) {
					// The values are read from the fields again when the reply arrives, not taken
					// from the submitted request, and spaces are removed the same way as in
					// onClick.
					String phone = phoneEdit.getText().toString().trim().replaceAll(" ","");
					String imei = imeiEdit.getText().toString().trim().replaceAll(" ","");
					ApprovalEventTypes.setDeviceNumber(phone);
					ApprovalEventTypes.setImei(imei);
					// Clearing the hotline leaves it empty, so the guard screen's onResume asks
					// for binding data again when the user returns.
					ApprovalEventTypes.setServiceNumber("");
					ApprovalEventTypes.setBindingState(1);
					showSuccessDialog();
					// The runnable runs on the main thread after 500 ms and finishes the activity
					// only if the dialog is still showing.
					handler.postDelayed(dismissRunnable, 500);
				} else if (!jsonObject.isNull("msg")) {
					ToastUtil.showToast(context,
							jsonObject.getString("msg"));
				} else {
					ToastUtil.showToast(context, "设置失败");
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.toast_request_fail);
			}

		} else {
			ToastUtil.showToast(context, R.string.toast_msg_get_fail);
		}

	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.security_guard_set_commit) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				// Checks run in order: phone empty, then IMEI empty, then phone length. For
				// example, "138 1234 567" becomes "1381234567", which has 10 digits and gets the
				// 11-digit toast.
				String phone = phoneEdit.getText().toString().trim().replaceAll(" ","");
				String imei = imeiEdit.getText().toString().trim().replaceAll(" ","");
				if (phone == null || phone.equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请填写定位套餐卡号！");
				} else if (imei == null || imei.equals("")) {
					ToastUtil.showToast(getApplicationContext(), "请填写绑定设备IMEI码！");
				} else if( phone == null || phone.equals("") ){
					ToastUtil.showToast(getApplicationContext(), "请填写定位套餐卡号！");
				 }else if(phone.length() != 11 ){
					ToastUtil.showToast(getApplicationContext(), "定位套餐卡号为11位，请确定是否已正确输入！");
				} else {
					ApiRequestManager.getInstance().setSecurityGuardBinding(this, -1, phone, imei, type, this);
				}
			}
		}
	}

	private Dialog successDialog;

	/**
	 * If the user has already dismissed the dialog (AlertDialog is cancelable by default), this
	 * does nothing and the activity stays open.
	 */
	private Runnable dismissRunnable = new Runnable() {

		@Override
		public void run() {
			if (successDialog != null && successDialog.isShowing()) {
				successDialog.dismiss();
				finish();
			}
		}
	};

	/**
	 * Created when the activity is constructed on the main thread, so posted runnables run on the
	 * UI thread.
	 */
	Handler handler = new Handler();

	private void showSuccessDialog() {
		successDialog = new AlertDialog.Builder(SecurityGuardSettingActivity.this).create();
		successDialog.show();
		Window window = successDialog.getWindow();// 获取窗口
		WindowManager.LayoutParams lp = window.getAttributes();// 获取对话框当前的参数值
		window.setGravity(Gravity.CENTER);// 设置对话框位置
		successDialog.setContentView(R.layout.setting_success_dialog);
		// These are raw pixels, not dp, so the box's physical size changes with screen density. An
		// alpha of 0.7 makes the whole window partly transparent.
		lp.width = 200;
		lp.height = 200;
		lp.alpha = 0.7f;
		window.setAttributes(lp);
	}

}
