/*
 * Confirms a CTD call to the contact passed in the "object" extra. onCreate asks the server for
 * this month's used and remaining CTD minutes; onGetResult either finishes with a toast or stores
 * the minutes and shows the confirmation dialog, whose text fills messageTemplate and colours both
 * numbers red.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.Window;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.CTDContactLeftTimeBean;
import cn.teltaren.xxt.bean.ContactsInformation;

import org.json.JSONObject;

/**
 * 确认呼叫CTD电话页面
 */
public class ConfirmCTDCallActivity extends XXTBaseActivity implements
		ResultCallback {
	private Bundle extras;
	ContactsInformation contact;
	AlertDialog dialog;
	private static final byte flag = 1;
	/**
	 * Set from the server reply before showConfirmDialog reads them; negative values are stored as
	 * 0.
	 */
	private int remainingMinutes = 0;
	private int usedMinutes = 0;
	/**
	 * The span offsets in showConfirmDialog rely on this exact text: the first %s sits at index 14
	 * and the second 7 characters after the first number.
	 */
	String messageTemplate = "您本月已用CTD免费通话时长%s分钟,剩余时长%s分钟,使用CTD继续呼叫";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.confirm_ctd_call_activity);
		extras = getIntent().getExtras();
		// The caller must supply extras holding the contact under "object".
		contact = (ContactsInformation) extras.getSerializable("object");
		requestLeftTime();
	}

	private void requestLeftTime() {
		ApiRequestManager.getInstance(mContext).queryLeftTime(this, this);
	}

	private void showConfirmDialog() {
		dialog = new AlertDialog.Builder(this).create();
		// Outside touches don't close it; key presses go to DialogKeyListener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new DialogKeyListener(this));
		dialog.show();
		Window window = dialog.getWindow();
		// Set after show() so AlertDialog does not replace the layout with its own.
		window.setContentView(R.layout.confirm_ctd_call_dialog);
		TextView tv = (TextView) window
				.findViewById(R.id.ctd_call_time_content);
		TextView cancel = (TextView) window
				.findViewById(R.id.cancel_call_ctd);
		TextView comfirm = (TextView) window
				.findViewById(R.id.call_ctd);
		TextView tv2 = (TextView) window.findViewById(R.id.ctd_call_name);
		tv2.setText(contact.getName());
		String result = String.format(messageTemplate,
				String.valueOf(usedMinutes), String.valueOf(remainingMinutes));
		ForegroundColorSpan redSpan1 = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.red));
		ForegroundColorSpan redSpan2 = new ForegroundColorSpan(mContext
				.getResources().getColor(R.color.red));
		SpannableStringBuilder ssb = new SpannableStringBuilder(result);

		// 已用时长和剩余时长标红
		ssb.setSpan(redSpan1, 14, 14 + String.valueOf(usedMinutes).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.setSpan(redSpan2, 21 + String.valueOf(usedMinutes).length(), 21
				+ String.valueOf(usedMinutes).length()
				+ String.valueOf(remainingMinutes).length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv.setText(ssb);
		tv.setMovementMethod(ScrollingMovementMethod.getInstance());
		cancel.setOnClickListener(new CancelCallListener(this));
		comfirm.setOnClickListener(new ConfirmCallListener(this));

	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject data,
			int resultCode) {
		// resultCode 1 finishes the screen. To reach the dialog a reply needs resultCode 0, cmd
		// 10015 and state 1; a missing state finishes silently, another state shows msg or a
		// generic error, and no data or cmd -1 shows the generic error.
		if (resultCode == 1) {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
			finish();
		} else {
			try {
				if (data != null && data.getInt("cmd") != -1) {
					if (resultCode == 0) {
						if (data.getInt("cmd") != 10015) {
							ToastUtil.showToast(context, "获取剩余通话时间出错，请重试...");
							finish();
						} else if (data.isNull("state")) {
							finish();
						} else if (1 == data.getInt("state")) {
							String json = data.toString();
							CTDContactLeftTimeBean ctdContactLeftTimeBean = FastJsonUtil
									.parseObject(json,
											CTDContactLeftTimeBean.class);
							if (ctdContactLeftTimeBean != null) {
								remainingMinutes = ctdContactLeftTimeBean
										.getMinutes();
								usedMinutes = ctdContactLeftTimeBean.getUsed();
								if (remainingMinutes < 0) {
									remainingMinutes = 0;
								}
								if (usedMinutes < 0) {
									usedMinutes = 0;
								}
								showConfirmDialog();
							}
						}

						else {
							if (!data.isNull("msg")) {
								ToastUtil.showToast(context, data.getString("msg"));
							} else {
								ToastUtil.showToast(context, "获取剩余通话时间出错，请重试...");
							}
							finish();
						}
					}
				} else {
					ToastUtil.showToast(context, "获取剩余通话时间出错，请重试...");
					finish();
				}
			} catch (Exception e) {
			}

		}
	}
}
