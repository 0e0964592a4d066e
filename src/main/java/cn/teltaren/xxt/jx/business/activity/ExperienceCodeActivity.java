/*
 * Lets the user redeem an experience code. The OK button trims the typed code and, if it is
 * non-empty, sends it through FoundRequestApi with this activity as the ResultCallback.
 * onGetResult then either opens a one-button success dialog or shows a toast. Confirming the
 * dialog closes the screen, and Cancel closes it at once.
 */
package cn.teltaren.xxt.jx.business.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.http.ResultCallback;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.ui.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 兑换体验码
 */
public class ExperienceCodeActivity extends BaseActivity implements View.OnClickListener, ResultCallback {
	private Button ok;
	private Button cancel;
	private SearchEditText editText;
	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initComponent() {
		normalTitleBar("体验码兑换");
	}

	private void initView() {
		ok = (Button) findView(R.id.btn_experience_ok);
		cancel = (Button) findView(R.id.btn_experience_cancel);
		editText = (SearchEditText) findView(R.id.et_code);
	}

	@Override
	protected void initListener() {
		cancel.setOnClickListener(this);
		ok.setOnClickListener(this);
	}

	@Override
	protected int getLayout() {
		return R.layout.activity_experience_code;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_experience_ok) {
			// Trimming makes whitespace-only input count as empty, so it gets the hint toast
			// instead of sending a request.
			String code=editText.getText().toString().trim();
			if (!TextUtils.isEmpty(code)) {
				FoundRequestApi.getInstance().exchangeExperienceCode(this, code, 1, this);
			} else {
				ToastUtil.showToast(this, "请输入正确的体验码哦~");
			}
		} else if (id == R.id.btn_experience_cancel) {
			finish();
		}
	}

	@Override
	public void onGetResult(String URL, String tag, JSONObject result, int resultCode) {
		// Only resultCode 0 with a non-null body is parsed. Any other outcome shows the no-network
		// toast.
		if(resultCode==0&&result!=null){
			try {
				// A state of 1 shows the server's msg in the dialog, and any other state shows it
				// as a toast. If state or msg is missing, a JSONException is thrown and the
				// parsing-error toast is shown.
				if (result.getInt("state")==1) {
					showSuccessDialog(result.getString("msg"));
				} else {
					ToastUtil.showToast(mContext, result.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToastRes(this, R.string.toast_parsing_data_exception);
			}
		}else{
			ToastUtil.showToastRes(this, R.string.toast_no_network);
		}
	}
	
	public  void showSuccessDialog(String message){
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		// The dialog is shown before its window content is replaced with the shared layout, so the
		// findViewById lookups below run against that layout.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.public_exit_dialog);
		TextView tile = (TextView) window.findViewById(R.id.public_exit_tile);
		TextView content = (TextView) window.findViewById(R.id.public_exit_content);
		TextView cancel = (TextView) window.findViewById(R.id.public_exit_cancle);
		TextView submit = (TextView) window.findViewById(R.id.public_exit_submit);
		View line1 = window.findViewById(R.id.public_exit_line);
		View line2 = window.findViewById(R.id.public_updata_line1);
		// The shared two-button layout is turned into a one-button notice: cancel and one divider
		// are hidden, and the title and the other divider are shown.
		cancel.setVisibility(View.GONE);
		tile.setVisibility(View.VISIBLE);
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.VISIBLE);
		
		tile.setText("兑换成功");
		content.setText(message);
		submit.setText("知道了");
		// The message view scrolls, so a long server message stays readable inside the fixed
		// dialog.
		content.setMovementMethod(ScrollingMovementMethod.getInstance());
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Finishing after dismissing makes the confirm button return the user from this
				// screen once the code is redeemed.
				finish();
			}
		});
	}
}
