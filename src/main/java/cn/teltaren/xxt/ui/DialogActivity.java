/*
 * Shows a "下线提醒" (logged out) dialog for a login conflict with a single confirm button. The dialog
 * can't be dismissed by touching outside, and the listed hardware keys are swallowed. On confirm
 * it calls BaseActivity.finishAll(), clears the application role, opens NewsLoginActivity with
 * "isSharedSuccess" set to "delete", and then finishes itself.
 */
package cn.teltaren.xxt.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.teltaren.xxt.ui.login.NewsLoginActivity;

import cn.teltaren.xxt.R;

/**
 * dialog显示登录冲突
 **/
public class DialogActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private TextView title,content,cancel,submit ;
	private View line;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFinishOnTouchOutside(false);
		setContentView(cn.teltaren.xxt.R.layout.public_conflict_dialog);
		mContext = this;
		intModule();
		initData();
		addListener();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes these keys, including back, so the confirm button is the way out
		// of this screen.
		switch (keyCode) {
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CALL:
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void intModule(){
		title = (TextView)findViewById(cn.teltaren.xxt.R.id.public_conflit_title);
		content = (TextView)findViewById(R.id.public_updata_content);
		cancel = (TextView)findViewById(R.id.public_updata_cancle);
		submit = (TextView)findViewById(R.id.public_updata_submit);
		line = findViewById(R.id.public_updata_line3);
	}
	
	private void initData(){
		// The cancel button and its divider are hidden, which leaves only the confirm button.
		cancel.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		title.setText("下线提醒");
		content.setText(R.string.login_conflict);
		submit.setText("知道了");
	}
	
	private void addListener(){
		submit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.public_updata_submit:
			// All other activities are closed and the role is cleared before the login screen is
			// started.
			BaseActivity.finishAll();
			BaseApplication.setRole(null);
			Intent intent = new Intent(mContext,NewsLoginActivity.class);
			intent.putExtra("isSharedSuccess", "delete");
			startActivity(intent);
			finish();
			break;

		}
	}
}
