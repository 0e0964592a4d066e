/*
 * Reads area, class, student and business values from the launching intent and asks for a phone
 * number. When the number passes StringUtil.isMobileNumber, it requests a message template through
 * LoginRequestApi.msmTemplet behind a progress dialog. onGetResult closes the dialog and hands the
 * reply's "msn" text to the system SMS composer, addressed to the typed number. The user still
 * sends the message from the composer.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 
 * 开通业务
 *
 */
public class OpenOtherBusinessActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {

	private ImageView backBtn;
	private EditText telNo;
	private Button send;

	private Bundle bundle;
	private String areaAbb, student, business, className, classId, businessStr,
			contentStr, phoneStr;
	/**
	 * Extra keys the launching intent uses to pass in the matching fields.
	 */
	public static final String AREAABB = "areaAbb", STUDENT = "student",
			BUSINESS = "business", CLASSNAME = "className",
			CLASSID = "classId", BUSINESSSTR = "businessStr";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_business_other_activity);
		// Each containsKey check leaves its field null when the key is missing, and that null is
		// then passed on to msmTemplet.
		bundle = this.getIntent().getExtras();
		if (bundle.containsKey(AREAABB)) {
			areaAbb = bundle.getString(AREAABB);
		}
		if (bundle.containsKey(CLASSID)) {
			classId = bundle.getString(CLASSID);
		}
		if (bundle.containsKey(STUDENT)) {
			student = bundle.getString(STUDENT);
		}
		if (bundle.containsKey(BUSINESS)) {
			business = bundle.getString(BUSINESS);
		}
		if (bundle.containsKey(CLASSNAME)) {
			className = bundle.getString(CLASSNAME);
		}
		if (bundle.containsKey(BUSINESSSTR)) {
			businessStr = bundle.getString(BUSINESSSTR);
		}

		backBtn = (ImageView) findViewById(R.id.open_business_btn_back);
		backBtn.setOnClickListener(this);
		telNo = (EditText) findViewById(R.id.open_business_getsms_model_edittext);
		send = (Button) findViewById(R.id.open_business_getsms_model_phone_button);
		send.setOnClickListener(this);
	}

	private void loadData() {
		DialogUtil.showProgressDialog(this, "\u52a0\u8f7d\u6570\u636e\u4e2d...");
		// Only student, classId and business go into the template request; the reply comes back to
		// onGetResult.
		LoginRequestApi.getInstance().msmTemplet(this, student, classId, business, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.open_business_btn_back) {
			this.finish();
		} else if (id == R.id.open_business_getsms_model_phone_button) {
			// 验证手机号是否正确
			if (StringUtil.isMobileNumber(telNo.getText().toString().trim())) {
				loadData();
			} else {
				Toast.makeText(this, "\u624b\u673a\u53f7\u7801\u8f93\u5165\u6709\u8bef", Toast.LENGTH_SHORT).show();
			}
		}

	}

	@Override
	public void onGetResult(String TAG, String errorCode, JSONObject result,int state) {
		// Closed before the state check so the dialog from loadData goes away on every reply.
		DialogUtil.closeProgressDialog();
		// Any state other than 1 is treated as a usable reply.
		if (state != 1) {
			JSONObject jsonObj = result;
			try {
				String phone = telNo.getText().toString().trim();
				// A reply without "msn" or "phone" throws a JSONException, which is caught below,
				// so no composer opens.
				String sms = jsonObj.getString("msn");
				String businessId = jsonObj.getString("phone");
				sendSMS(phone, sms);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendSMS(String smsNumber, String smsText) {
		// 跳转到短信界面
		Uri smsToUri = Uri.parse("smsto:" + smsNumber);
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		intent.putExtra("sms_body", smsText);
		startActivity(intent);
	}
}
