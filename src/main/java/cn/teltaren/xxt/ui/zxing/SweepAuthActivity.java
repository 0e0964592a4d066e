/*
 * Confirms or cancels a scan-to-login request carried by a scanned code. findWidgets reads the
 * "uuid" and "msg" extras. When no uuid is present, it hides both buttons and shows msg under an
 * invalid-code image. A button tap records actionType and calls scanCodeLogin, which answers
 * through onGetResult. That callback reads actionType to decide whether to show the success toast
 * and close the capture screen.
 */
package cn.teltaren.xxt.ui.zxing;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class SweepAuthActivity extends BaseActivity implements View.OnClickListener,ResultCallback {
	private String uuid;
	private String msg;
	/**
	 * 1 when the user confirmed, 0 when cancelled; onGetResult reads it, so it must be set before
	 * the request goes out.
	 */
	private int actionType;

	@Override
	protected int getLayout() {
		return R.layout.sweep_auth_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("扫码登录");
	}
	
	private void initClass() {
		Bundle bundle = getIntent().getExtras();
		if (bundle!=null) {
			uuid = bundle.getString("uuid");
			msg = bundle.getString("msg");
		}
	}

	private void initView() {
		Button cancel = (Button) findView(R.id.cancel);
		Button sure = (Button) findView(R.id.ok);
		TextView tvMsg = (TextView) findView(R.id.tv_msg);
		cancel.setOnClickListener(this);
		sure.setOnClickListener(this);
		if (TextUtils.isEmpty(uuid)) {
			cancel.setVisibility(View.GONE);
			sure.setVisibility(View.GONE);
			Drawable drawable = ContextCompat.getDrawable(this, R.drawable.invalid_code);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tvMsg.setCompoundDrawables(null, drawable, null, null);
			tvMsg.setText(msg);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.ok) {
			if (TextUtils.isEmpty(uuid)) {
				finish();
			}else {
				actionType = 1;
				LoginRequestApi.getInstance().scanCodeLogin(mContext, uuid, actionType, this);
			}
		}else if (v.getId()==R.id.cancel) {
			actionType = 0;
			LoginRequestApi.getInstance().scanCodeLogin(mContext, uuid, actionType, this);
			// The screen closes at once on cancel, without waiting for the reply.
			finish();
		}
	}

	@Override
	protected void findWidgets() {
		initClass();
		initView();
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject obj, int status) {
		// status 0 with a body is taken as a reply; anything else is reported as a network
		// problem.
		if (status == 0 && obj != null) {
			try {
				int state = obj.getInt("state");
				// On state 1 the screen closes for either action, but only a confirm (actionType
				// 1) shows the success toast and also finishes the capture activity by its class
				// name; any other state shows the server's "msg".
				if (state==1) {
					if (actionType==1) {
						ToastUtil.showToast(mContext, "扫码登录成功");
						BaseActivity.finish("cn.teltaren.xxt.ui.zxing.CaptureActivity");
					}
					finish();
				}else {
					ToastUtil.showToast(mContext, obj.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(mContext, getString(R.string.toast_parsing_data_exception));
			}
		} else {
			ToastUtil.showToast(mContext, getString(R.string.toast_no_network));
		}
	}
}
