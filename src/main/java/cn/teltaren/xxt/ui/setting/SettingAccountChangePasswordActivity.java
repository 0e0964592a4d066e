/*
 * Checks an old password and a new one typed twice, then sends the change through LoginRequestApi
 * with this activity as the callback. Nothing is sent until every local check passes. findWidgets
 * wires the submit button to onClick, which runs submit. The reply arrives in onGetResult, which
 * closes the progress dialog and, on success, clears the stored role and opens the login screen
 * with flag "reLogin" so the user signs in again.
 */
package cn.teltaren.xxt.ui.setting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.http.ResultCallback;
import app.text2.TextHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;

import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class SettingAccountChangePasswordActivity extends BaseActivity
		implements View.OnClickListener, ResultCallback {

	private EditText olePassWord;
	private EditText newPassWord;
	private EditText submitNewPassWord;

	private void initView() {
		olePassWord = (EditText) this
				.findViewById(R.id.setting_account_change_password_old);
		newPassWord = (EditText) this
				.findViewById(R.id.setting_account_change_password_new);
		submitNewPassWord = (EditText) this
				.findViewById(R.id.setting_account_change_password_new_re);
		TextView submit = (TextView) this
				.findViewById(R.id.setting_change_password_submit);
		Spanned toast = Html
				.fromHtml("温馨提示:<br><font color='#E84C25'>新密码需由8-16位数字和字母组成，且不得为空</font>");
		((TextView) findView(R.id.tv_toast)).setText(toast);

		submit.setOnClickListener(this);
	}

	private void submit() {
		// All three inputs are trimmed, so " abc12345 " is checked and sent as the eight-character
		// "abc12345".
		String oldPwd = olePassWord.getText().toString().trim();
		String newPwd = newPassWord.getText().toString().trim();
		String newPwdReAgain = submitNewPassWord.getText().toString().trim();

		// The checks run in a fixed order and stop at the first failure with one toast: old empty,
		// new empty, new under 8, pattern mismatch, new over 16, confirmation empty, confirmation
		// different, new equal to old, new equal to the account name.
		if (TextUtils.isEmpty(oldPwd)) {
			ToastUtil.showToast(mContext, "请输入原密码");
		} else {
			if (TextUtils.isEmpty(newPwd)) {
				ToastUtil.showToast(mContext, "请输入新密码");
			} else {
				// Exactly 8 characters passes here: "abc1234" (7) stops, while "abc12345" (8) goes
				// on to the pattern test.
				if (newPwd.length() < 8) {
					ToastUtil.showToast(mContext, "请输入大于8位的密码");
				} else {
					boolean isPassword = TextHelper.matchesPattern(
							TextHelper.PASSWORD_PATTERN, newPwd);
					if (!isPassword) {
						ToastUtil.showToast(mContext, "密码需要由数字和字母组成");
					} else {
						if (newPwd.length() > 16) {
							ToastUtil.showToast(mContext, "密码最多为16位");
						} else {
							if (TextUtils.isEmpty(newPwdReAgain)) {
								ToastUtil.showToast(mContext, "请再次输入新密码");
							} else {
								if (!newPwdReAgain.equals(newPwd)) {
									ToastUtil.showToast(mContext, "两次输入的新密码不一致，请检查");
								} else {
									if (oldPwd.equals(newPwd)) {
										ToastUtil.showToast(mContext,
												"新密码不能与原密码相同");
									} else {
										if (newPwd.equals(role.getUsername())) {
											ToastUtil.showToast(mContext,
													"密码不能与帐户名相同");
										} else {
											ProgressDialogHelper.showProgress(
													this, "请稍候...");
											// Sends the old and new passwords with the phone and
											// account id from role; the final this routes the
											// reply to onGetResult.
											LoginRequestApi.getInstance()
													.loginRegistration(this,
															null, oldPwd,
															newPwd,
															role.getPhone(),
															-1,
															1,
															0,
															role.getAccountId(),
															this);
										}
									}
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected int getLayout() {
		return R.layout.setting_change_password_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("修改密码");
	}

	@Override
	protected void findWidgets() {
		this.initView();
	}

	@Override
	@SuppressLint("NewApi")
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.setting_change_password_submit) {
			this.submit();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onGetResult(String action, String code, JSONObject obj,
			int status) {
		ProgressDialogHelper.dismissProgress();
		try {
			// A non-zero status or a null body shows the no-network toast. A state other than 1
			// shows the server's msg. State 1 with a code other than 10004 does nothing beyond
			// closing the dialog.
			if (status == 0 && obj != null) {
				if (obj.getInt("state") == 1) {
					if (code.equals("10004")) {
						BaseApplication.setRole(null);
						finishAll();
						Bundle bundle = new Bundle();
						bundle.putString("flag", "reLogin");
						bundle.putInt("from_type", 2);
						ToastUtil.showToast(mContext, "修改密码成功,请重新登录");
						IntentHelper.startActivityWithBundle(this,
								NewsLoginActivity.class, bundle);
						finish();// 结束本页面
					}
				} else {
					ToastUtil.showToast(mContext, obj.getString("msg"));
				}
			} else {
				ToastUtil.showToast(mContext,
						getString(R.string.toast_no_network));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
