/*
 * Asks the user to confirm deregistering the account, then reports the outcome on
 * LogoutResultActivity. The button opens a confirmation dialog, and confirming sends the logout
 * request with this activity as callback. onGetResult turns the reply into a success flag passed
 * under KEY_IS_LOGOUT_SUCCESS.
 */
package cn.teltaren.xxt.ui.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.http.ResultCallback;
import app.navigation.IntentHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class LogoutActivity extends BaseActivity implements ResultCallback {

	/**
	 * The extra name that LogoutResultActivity reads back.
	 */
	public static final String KEY_IS_LOGOUT_SUCCESS = "IS_LOGOUT_SUCCESS";
	private Button btn_apply_logout;

	@Override
	protected int getLayout() {
		return R.layout.activity_logout;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("注销用户");
	}

	@Override
	protected void findWidgets() {
		btn_apply_logout = (Button) findViewById(R.id.btn_apply_logout);
	}

	@Override
	protected void initListener() {
		btn_apply_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String schoolNaClass;
				// User type 1 is described by school and user name; other types also include the
				// class name.
				if (role.getUserType() == 1) {
					schoolNaClass = role.getSchoolName() + " " + role.getUsername();
				} else {
					schoolNaClass = role.getSchoolName() + " " + role.getClassName() + " " + role.getUsername();
				}
				DialogHelper.showUpdateDialog(2, LogoutActivity.this, "确定注销用户?", schoolNaClass, getString(R.string.ok), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 注销账号
						LoginRequestApi.getInstance().logout(LogoutActivity.this, role.getPhone(), role.getSchoolId(), role.getStuNumber(), role.getStuName(), LogoutActivity.this);
						DialogHelper.dismissCurrent();
					}
				}, getString(R.string.cancel));
			}
		});
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject data, int state) {
		ProgressDialogHelper.dismissProgress();
		boolean isLogoutSuccess = false;
		// Success needs state 0, non-null data and a state field of 1 in the reply. Every other
		// outcome, a parse error included, still opens the result screen with false after a toast.
		if (state == 0 && null != data) {
			try {
				int re = data.getInt("state");
				isLogoutSuccess = re == 1;
			}
			catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.show(LogoutActivity.this, cn.teltaren.xxt.R.string.toast_parsing_data_exception);
			}
		} else {
			ToastUtil.show(mContext, getString(R.string.toast_request_fail));
		}
		Bundle bundle = new Bundle();
		bundle.putBoolean(KEY_IS_LOGOUT_SUCCESS, isLogoutSuccess);
		IntentHelper.startActivityWithBundle(this, LogoutResultActivity.class, bundle);
	}
}
