/*
 * Shows whether deregistration succeeded, using the flag LogoutActivity passes under
 * KEY_IS_LOGOUT_SUCCESS, which is false when absent. On success it shows an icon above the result
 * text, hides the title-bar back button and the explanatory text, and runs UiUtil.logout. On
 * failure it hides the login button and keeps the back button.
 */
package cn.teltaren.xxt.ui.setting;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.ui.UiUtil;

import cn.teltaren.xxt.ui.BaseActivity;

import cn.teltaren.xxt.R;

public class LogoutResultActivity extends BaseActivity {

	private Button btn_login;
	private TextView tv_result;
	private TextView tv_content;
	private boolean isSuccess;

	@Override
	protected int getLayout() {
		return R.layout.activity_logout_result;
	}

	@Override
	protected void getIntentData() {
		Intent intent = getIntent();
		isSuccess = intent.getBooleanExtra(LogoutActivity.KEY_IS_LOGOUT_SUCCESS, false);
	}

	@Override
	protected void initComponent() {
		normalTitleBar("注销用户");
		String resultText;
		if (isSuccess) {
			//设置图标
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.logout_success);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_result.setCompoundDrawables(null, drawable, null, null);
			//隐藏标题栏返回按钮，屏蔽返回键返回
			tv_public_back.setVisibility(View.GONE);

			tv_content.setVisibility(View.GONE);
			resultText = "注销成功";
			UiUtil.logout(this, false);
		} else {
			btn_login.setVisibility(View.GONE);
			resultText = "注销失败";
		}
		tv_result.setText(resultText);
	}

	@Override
	protected void findWidgets() {
		btn_login = (Button) findViewById(R.id.btn_login);
		tv_result = (TextView) findViewById(R.id.tv_result);
		tv_content = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	protected void initListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.startActivity(LogoutResultActivity.this, ActivityNames.newsLoginActivity);
				finish();
			}
		});
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every back key event is consumed, so the hardware back key never leaves this screen.
		// After success, the login button opens the login screen and finishes this one.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
}
