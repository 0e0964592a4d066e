/*
 * Collects a phone number, child name, class and business, then submits them through
 * FoundRequestApi.openBusiness and routes the user based on the reply. The class and business
 * pickers send their choices back as local broadcasts. MyCenterReceiver writes those into the id
 * fields and labels that onClick later reads. When the intent carries a "bean" extra, initData
 * prefills everything from role and that bean and hides the picker arrows. The receiver lives from
 * onCreate to onDestroy, and the server reply arrives in onGetResult.
 */
package cn.teltaren.xxt.ui.login.openbusiness;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.StringUtil;
import android.support.v4.content.LocalBroadcastManager;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.BusinessAllList;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.found.FoundRequestApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.ui.login.open.TellTeacherJxAcivity;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class OpenBusinessJXOnlyActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	private ImageView back; // 返回
	private EditText phoneEdit, childrenEdit, codeEdit; // 手机,姓名,验证码
	private LinearLayout classLayout, businessLayout; // 班级,业务
	private TextView clazzName, business, hint; // 班级,选择的业务
	private Button submit, codeBtn; // 提交,获取验证码
	/**
	 * Sent as the class id on submit; set either by the class broadcast or from role in initData.
	 */
	private String classId = "";
	private String schoolId = "";
	private String className = "";
	/**
	 * Set only by the class broadcast and forwarded to the business picker as its "areaAbb" extra.
	 */
	private String areaAbb = "";

	private Intent intent;

	private String businessId = "";// 业务编号
	private String businessName = "";// 业务名称

	private MyCenterReceiver centerReceiver;

	/**
	 * Display text for the chosen class, copied into clazzName when the class broadcast arrives.
	 */
	private String content = " "; // 年级和班级的名字

	private BusinessAllList businessBean = null;// 来自首页的开通
	/**
	 * Value of the "type" extra; onGetResult compares it with "fromIndex" to choose where to go
	 * after success.
	 */
	private String from = null;
	private boolean flag = false;

	/**
	 * Seconds left on the code-button countdown; each what==1 message lowers it by one, so a
	 * message at 60 shows 59.
	 */
	private int count = 60;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, so
	 * handleMessage can touch views directly.
	 */
	private Handler handler1 = new Handler() {

		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				// At zero the button is re-enabled and count goes back to 60, so the next
				// countdown starts from a full minute.
				if (count == 0) {
					flag = false;
					codeBtn.setBackgroundResource(R.drawable.public_sure_icon);
					codeBtn.setEnabled(true);
					codeBtn.setText("\u91cd\u65b0\u83b7\u53d6");
					count = 60;
				} else {
					count--;
					codeBtn.setText(count + "\u79d2");
				}
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws when the window feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_business_jx_only_activity);
		// getBundle must come before initData, which reads businessBean, and initView must come
		// before any step that writes to the views.
		getBundle();
		initView();
		initReceiver();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initReceiver, so the receiver stops writing to this
		// activity's views once it is destroyed.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(centerReceiver);
		super.onDestroy();
	}

	private void getBundle() {
		// Null when no "bean" extra was passed; that decides whether initData prefills the form.
		this.businessBean = (BusinessAllList) this.getIntent().getSerializableExtra("bean");// 获取参数
		this.from = this.getIntent().getStringExtra("type");// 获取参数
	}

	private void initView() {
		back = (ImageView) findViewById(R.id.open_business_jx_btn_back);
		phoneEdit = (EditText) findViewById(R.id.open_business_jx_phone_edittext);
		childrenEdit = (EditText) findViewById(R.id.open_business_jx_name_edittext);
		classLayout = (LinearLayout) findViewById(R.id.open_business_jx_class_layout);
		clazzName = (TextView) findViewById(R.id.open_business_jx_class);
		businessLayout = (LinearLayout) findViewById(R.id.open_business_jx_business_layout);
		business = (TextView) findViewById(R.id.open_business_jx_business);
		codeBtn = (Button) findViewById(R.id.open_business_jx_code_btn);
		codeEdit = (EditText) findViewById(R.id.open_business_jx_verifiction_code);
		hint = (TextView) findViewById(R.id.open_business_jx_text_hint);
		submit = (Button) findViewById(R.id.open_business_jx_submit);

		// Role level 3 gets one hint and makes it visible; other levels only change the text and
		// keep the layout's visibility.
		if (null != role && role.getLevel() == 3) {
			hint.setText("\u63d0\u793a\uff1a\u60a8\u7684\u6240\u6709\u771f\u5b9e\u4fe1\u606f\u53ea\u7528\u4e8e\u73ed\u7ea7\u8eab\u4efd\u9a8c\u8bc1\uff0c\u6211\u4eec\u4f1a\u4e25\u683c\u4fdd\u5bc6.");
			hint.setVisibility(View.VISIBLE);
		} else {
			hint.setText("\u63d0\u793a\uff1a\u6211\u4eec\u5df2\u7ecf\u53d1\u9001\u4e86\u9a8c\u8bc1\u7801\u5230\u60a8\u7684\u624b\u673a,\u8f93\u5165\u77ed\u4fe1\u9a8c\u8bc1\u6210\u529f\u5f00\u901a\u4e1a\u52a1!");
		}
		// The check is on the phone, but the field is filled with the username; the field is
		// disabled right after, so the user cannot edit it.
		if (null != role && !TextUtils.isEmpty(role.getPhone())) {
			phoneEdit.setText(role.getUsername());
		}

		phoneEdit.setEnabled(false);
		back.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		businessLayout.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}

	private void initData() {
		// Prefill path for a launch that carries a bean: fields come from role, and the business
		// label shows name plus price.
		if (businessBean != null) {
			if (null != role) {
				phoneEdit.setText(role.getPhone());
				childrenEdit.setText(role.getStuName());
				clazzName.setText(role.getSchoolName() + role.getClassName());
				// Concatenating with "" turns whatever getClassId returns into the String the
				// request needs.
				classId = "" + role.getClassId();
			}
			if (businessBean.getBusinessBean() != null && businessBean.getBusinessBean().getName() != null) {
				business.setText(businessBean.getBusinessBean().getName() + "\uff0c\u8d44\u8d39"
						+ businessBean.getBusinessBean().getPrice() + "\u5143/\u6708");
				businessId = String.valueOf(businessBean.getBusinessBean().getBusinessCode());
			}
			phoneEdit.setEnabled(false);
			submit.setEnabled(true);
			((ImageView) findViewById(R.id.open_business_jx_class_arrow)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.open_business_jx_business_arrow)).setVisibility(View.GONE);
		}
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.teltaren.xxt.class");
		// The package name from ShareData is part of this action, so only business broadcasts
		// built with the same suffix match.
		filter.addAction("cn.teltaren.xxt.class.business." + ShareData.getInstance().getConfigRead().getPkName());
		centerReceiver = new MyCenterReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(centerReceiver, filter);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		// All three fields are read on every click, including back, though only the picker and
		// submit branches use them.
		int vID = v.getId();
		String studentName = this.childrenEdit.getText().toString().trim();
		String phone = this.phoneEdit.getText().toString().trim();
		String code = this.codeEdit.getText().toString().trim();
		if (vID == R.id.open_business_jx_btn_back) {
			this.finish();
			super.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (vID == R.id.open_business_jx_class_layout) {
			// The class picker opens only when phone and child name are filled, and the name
			// travels with it as the "student" extra.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "\u624b\u673a(\u7528\u6237\u540d)\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(studentName)) {
				ToastUtil.show(mContext, "\u5b69\u5b50\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			} else {
				intent = new Intent(OpenBusinessJXOnlyActivity.this, OpenBusinessSelectCityActivity.class);
				intent.putExtra("student", studentName);
				startActivity(intent);
			}
		} else if (vID == R.id.open_business_jx_business_layout) {
			// className is set only by the class broadcast, so the business picker stays locked
			// until a class has been picked.
			if (TextUtils.isEmpty(className)) {
				Toast.makeText(this, "\u8bf7\u5148\u9009\u62e9\u73ed\u7ea7", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("areaAbb", areaAbb);
				intent.setClass(OpenBusinessJXOnlyActivity.this, OpenBusinessSelectBusinessActivity.class);
				startActivity(intent);
			}
		} else if (vID == R.id.open_business_jx_code_btn) {
			// Checks that the number is present and passes StringUtil.isMobileNumber, showing a
			// toast for the first failing check.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (!StringUtil.isMobileNumber(phone)) {
				ToastUtil.show(mContext, "\u624b\u673a\u53f7\u7801\u683c\u5f0f\u9519\u8bef");
			}
		} else if (vID == R.id.open_business_jx_submit) {
			// Checks run in order and stop at the first failure; class and business are judged by
			// their label text, not by their ids.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "\u624b\u673a(\u7528\u6237\u540d)\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(studentName)) {
				ToastUtil.show(mContext, "\u5b69\u5b50\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(clazzName.getText().toString().trim())) {
				ToastUtil.show(mContext, "\u73ed\u7ea7\u540d\u79f0\u4e0d\u80fd\u4e3a\u7a7a");
			} else if (TextUtils.isEmpty(business.getText().toString().trim())) {
				ToastUtil.show(mContext, "\u5f00\u901a\u4e1a\u52a1\u4e0d\u80fd\u4e3a\u7a7a");
			} else {
				showDialog("\u8d44\u6599\u63d0\u4ea4\u4e2d\u2026\u2026");
				// Sends role's phone rather than the phone field text, along with businessId and
				// classId from the broadcasts or the prefill.
				FoundRequestApi.getInstance().openBusiness(this, businessId, classId, role.getPhone(), studentName, this);
			}

		}

	}

	@Override
	public void onGetResult(String TAG, String errorCode, JSONObject result, int state) {
		// Closing the dialog first means every reply path, including the error toast, dismisses
		// the one opened on submit.
		closeDialog();
		// A reply to "100012" is handled below; a failed request or an unreadable reply shows the
		// network error.
		if (state == 0 && null != result && errorCode.equals("100012")) {
			try {
				if (result != null) {
					// On state 1 with a non-empty msg, routing follows: with a bean, finish; with
					// "fromIndex" and role level 1, open TellTeacherJxAcivity; any other from
					// value stays; no from opens NewsLoginActivity without finishing.
					if ((result.getInt("state") == 1)) {
						if (!TextUtils.isEmpty(result.getString("msg"))) {
							ToastUtil.show(mContext, result.getString("msg"));
							if (null != businessBean) {
								this.finish();
							} else if (null != from) {
								if (from.equals("fromIndex") && role.getLevel() == 1) {
									this.startActivity(new Intent(this, TellTeacherJxAcivity.class));
									finish();
								}
							} else {
								intent = new Intent(OpenBusinessJXOnlyActivity.this, NewsLoginActivity.class);
								startActivity(intent);
							}
						}
					} else {
						// A state other than 1 shows the server's msg.
						ToastUtil.show(mContext, result.getString("msg"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.show(mContext, "\u7f51\u7edc\u8fde\u63a5\u51fa\u9519\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc...");
		}
	}

	public class MyCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The class action overwrites five fields and the class label; the business action
			// overwrites businessId, businessName and the business label.
			String action = intent.getAction();
			if ("cn.teltaren.xxt.class".equals(action)) {
				// 班级
				classId = intent.getStringExtra("classId");
				className = intent.getStringExtra("className");
				areaAbb = intent.getStringExtra("areaAbb");
				content = intent.getStringExtra("content");
				schoolId = intent.getStringExtra("schoolId");
				clazzName.setText(content);
			} else if (String.valueOf("cn.teltaren.xxt.class.business." + ShareData.getInstance().getConfigRead().getPkName())
					.equals(action)) {
				// 业务
				businessId = intent.getStringExtra("business");
				businessName = intent.getStringExtra("businessName");
				business.setText(businessName);
			}
		}
	}

}
