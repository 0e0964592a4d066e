/*
 * Shows a form for opening a paid service for a child in a class, with a phone number, an SMS
 * verification code and a final submit request. onCreate reads an optional serialized bean, then
 * builds the views, registers a local broadcast receiver and prefills the form. If the bean is
 * present, the class and service are fixed from it. Otherwise the user picks them on other
 * screens, and those screens send the choices back as local broadcasts to MyCenterReceiver. Both
 * network requests report back through onGetResult, keyed by cmd, and a successful code request
 * starts a once-per-second countdown on the code button.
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import cn.teltaren.ssp.util.StringUtil;
import app.ui.dialog.ToastUtil;
import android.support.v4.content.LocalBroadcastManager;
import cn.teltaren.xxt.bean.BaseResponse;
import cn.teltaren.xxt.bean.BusinessAllList;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

public class OpenBusinessJXActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback {
	private ImageView back;
	private EditText phoneEdit, childrenEdit;
	private LinearLayout classLayout, businessLayout;
	private RelativeLayout codeLayout;
	private TextView hint, clazzName, business;
	private Intent intent;
	private Button codeBtn, submit;
	private EditText codeEdit;
	private MyCenterReceiver centerReceiver;
	/**
	 * Filled by MyCenterReceiver; classId is also set from role in preset mode, while className
	 * and areaAbb come only from the class broadcast.
	 */
	private String classId = "";
	private String className = "";
	private String areaAbb = "";
	private String businessId = "";//业务编号
	private String businessName = "";//业务名称，用于给用户显示
	/**
	 * Class label text delivered by the class broadcast and shown in clazzName.
	 */
	private String content =" ";
	/**
	 * When non-null the screen runs in preset mode, with class and service fixed.
	 */
	private BusinessAllList businessBean =null;
    /**
     * Keeps the countdown runnable rescheduling itself; handler1 clears it when the count reaches
     * zero.
     */
    private boolean flag=false;
    /**
     * Seconds left before a new code can be requested; it is reset to 60 once the countdown ends.
     */
    private int count=60;
    private Handler handler1 = new Handler() {
     	@Override
     	public void handleMessage(Message msg) {
     		// Each what==1 message is one countdown tick; from 60, ticks one to sixty show 59秒
     		// down to 0秒, and the next tick re-enables the button, about sixty seconds after the
     		// first.
     		if (msg.what == 1) {
     			if (count == 0) {
     				flag=false;
     				codeBtn.setBackgroundResource(R.drawable.public_sure_icon);
     				codeBtn.setEnabled(true);
     				codeBtn.setText("重新获取");
     				count=60;
     			} else {
     				count--;
     				codeBtn.setText(count + "秒");
     			}

     		}
     	}
     };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.open_business_jx_activity);
		// initData needs both the bean read here and the views found by initView, so this order
		// must hold.
		getBundle();
		initView();
		initReceiver();
		initData();
	}
	private void getBundle(){
		// Null when the launching intent carries no "bean" extra, which leaves the screen in
		// selection mode.
		businessBean = (BusinessAllList) getIntent().getSerializableExtra("bean");

	}
	private void initView() {
		back = (ImageView) findViewById(R.id.open_business_jx_btn_back);
		phoneEdit = (EditText) findViewById(R.id.open_business_jx_phone_edittext);
		childrenEdit = (EditText) findViewById(R.id.open_business_jx_name_edittext);
		classLayout = (LinearLayout) findViewById(R.id.open_business_jx_class_layout);
		clazzName = (TextView) findViewById(R.id.open_business_jx_class);
		businessLayout = (LinearLayout) findViewById(R.id.open_business_jx_business_layout);
		business = (TextView) findViewById(R.id.open_business_jx_business);
		codeLayout = (RelativeLayout) findViewById(R.id.open_business_jx_code_layout);
		codeBtn = (Button) findViewById(R.id.open_business_jx_code_btn);
		codeEdit = (EditText) findViewById(R.id.open_business_jx_verifiction_code);
		hint = (TextView) findViewById(R.id.open_business_jx_text_hint);
		submit = (Button) findViewById(R.id.open_business_jx_submit);
		// Level-3 roles get the privacy hint with the code row hidden; every other role, including
		// a null role, sees the code row.
		if(role !=null && role.getLevel()==3){
			hint.setText("提示：您的所有真实信息只用于班级身份验证，我们会严格保密.");
			hint.setVisibility(View.VISIBLE);
			codeLayout.setVisibility(View.GONE);
		}else{
			hint.setText("提示：我们已经发送了验证码到您的手机,输入短信验证成功开通业务!");
			codeLayout.setVisibility(View.VISIBLE);
		}
		if(role!=null&&!TextUtils.isEmpty(role.getPhone())){
			phoneEdit.setText(role.getUsername());
		}
		// The phone field is never editable, and submit stays disabled until a code is sent or
		// preset mode enables it.
		phoneEdit.setEnabled(false);
		submit.setEnabled(false);
		back.setOnClickListener(this);
		classLayout.setOnClickListener(this);
		businessLayout.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	private void initData() {
		// Preset mode: class and service come from role and the bean. For a service named N priced
		// 5, the label reads "N，资费5元/月".
		if(businessBean!=null){
			if(role!=null){
				phoneEdit.setText(role.getPhone());
				childrenEdit.setText(role.getStuName());
				clazzName.setText(role.getSchoolName()+role.getClassName());
				classId=role.getClassId()+"";
			}
		
			if(businessBean.getBusinessBean()!=null&&businessBean.getBusinessBean().getName()!=null){
				business.setText(businessBean.getBusinessBean().getName()+"，资费"+businessBean.getBusinessBean().getPrice()+"元/月");
				businessId=businessBean.getBusinessBean().getBusinessCode()+"";
			}
			phoneEdit.setEnabled(false);
			submit.setEnabled(true);
			// Removing the listeners and hiding the arrows locks the class and service choices.
			classLayout.setOnClickListener(null);
			businessLayout.setOnClickListener(null);
			((ImageView) findViewById(R.id.open_business_jx_class_arrow)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.open_business_jx_business_arrow)).setVisibility(View.GONE);
		}
	}
	private void initReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.teltaren.xxt.class");
		// The service action ends with the configured package name; onReceive builds the same
		// string to match it.
		intentFilter.addAction("cn.teltaren.xxt.class.business."+ShareData.getInstance().getConfigRead().getPkName());
		centerReceiver = new MyCenterReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver(centerReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initReceiver.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(centerReceiver);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// All three fields are read on every click, whichever view was tapped.
		String children = childrenEdit.getText().toString().trim();
		String phone = phoneEdit.getText().toString().trim();
		String verfiction = codeEdit.getText().toString().trim();
		if (id == R.id.open_business_jx_btn_back) {
			this.finish();
			OpenBusinessJXActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else if (id == R.id.open_business_jx_class_layout) {

			// Choosing a class needs both phone and child name; the name is forwarded as the
			// "student" extra.
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "手机(用户名)不能为空");
				return;
			}
			if (TextUtils.isEmpty(children)) {
				ToastUtil.show(mContext, "孩子姓名不能为空");
				return;
			} else {
				intent = new Intent(this, OpenBusinessSelectCityActivity.class);
				intent.putExtra("student", children);
				startActivity(intent);
			}

		} else if (id == R.id.open_business_jx_business_layout) {
			// className is only set by the class broadcast, so a service can be picked only after
			// a class has been chosen.
			if (TextUtils.isEmpty(className)) {
				Toast.makeText(this, "请先选择班级", Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent();
				intent.putExtra("areaAbb", areaAbb);
				intent.setClass(this, OpenBusinessSelectBusinessActivity.class);
				this.startActivity(intent);
			}

		} else if (id== R.id.open_business_jx_code_btn) {
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "手机号码不能为空");
				return;
			}
			if(StringUtil.isMobileNumber(phone)){
				showDialog("正在发送..");
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("phoneNumber", phone);
				// Sends type 1 when role level is 0, and 2 otherwise, including when role is null.
				params.put("type", role != null && role.getLevel()==0 ? 1 : 2);
				params.put("cmd", "10002");
				LoginRequestApi.getInstance().loginMobile(this, params, this);
			}else{
				ToastUtil.show(mContext, "手机号码格式错误");
			}

		} else if (id== R.id.open_business_jx_submit) {
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.show(mContext, "手机(用户名)不能为空");
				return;
			}
			if (TextUtils.isEmpty(children)) {
				ToastUtil.show(mContext, "孩子姓名不能为空");
				return;
			}
			// Checks the displayed labels rather than classId or businessId.
			if (TextUtils.isEmpty(clazzName.getText().toString().trim())) {
				ToastUtil.show(mContext, "班级名称不能为空");
				return;
			}
			if (TextUtils.isEmpty(business.getText().toString().trim())) {
				ToastUtil.show(mContext, "开通业务不能为空");
				return;
			}
			if (TextUtils.isEmpty(codeEdit.getText().toString().trim())) {
				ToastUtil.show(mContext, "验证码不能为空");
				return;
			}
			showDialog("资料提交中……");
			// The outcome is delivered to onGetResult with this activity as callback.
			LoginRequestApi.getInstance().openbusyniess(this, phone, children, classId, businessId, verfiction, this);
		}
	}

	//获得网络请求的结果
	@Override
	public void onGetResult(String url, String cmd, JSONObject jsonObject, int errorCode) {
		// Closes the progress dialog opened by either request before looking at the outcome.
		closeDialog();
		// Failed or empty responses close the dialog and show the network error.
		if(errorCode!=0||jsonObject==null){
			ToastUtil.show(mContext, "网络连接出错，请检查网络...");
			return;
		}
		if(cmd.equals("10002")){
			// Set before the state check, but the countdown runnable is only started when state is
			// 1.
			flag=true;
			BaseResponse response1 = JsonParser.parse(jsonObject.toString(), BaseResponse.class);
			if(response1!=null&& response1.getState()==1){//成功
				ToastUtil.show(mContext, response1.getMsg());
				final Handler handler = new Handler();
				//每秒刷新一次重新获取验证码的倒计时
				handler.postDelayed(new Runnable() {
					public void run() {
						if (!flag || count < 0) {
							return;
						}
						handler1.sendEmptyMessage(1);
						handler.postDelayed(this, 1000);
					}
				}, 0);
				codeBtn.setEnabled(false);
				codeBtn.setBackgroundResource(R.drawable.enble_color_public_btn);
				
				// A sent code enables submit.
				submit.setEnabled(true);
				hint.setText("提示: 我们已经发送了验证码到您的手机,输入短信验证成功开通业务");
				hint.setVisibility(View.VISIBLE);
				
			}else if(response1!=null){
				ToastUtil.show(mContext, response1.getMsg());
			}else{
				ToastUtil.show(mContext, "请求失败!");
			}
		}else if(cmd.equals("100012")){
			
			try {
				// On state 1 a non-empty msg is shown; preset mode then finishes, and otherwise
				// the login screen opens. An empty msg does nothing.
				if (null != jsonObject&&jsonObject.getInt("state")==1) {
					if(!TextUtils.isEmpty(jsonObject.getString("msg"))){
						ToastUtil.show(mContext, jsonObject.getString("msg"));
						if(businessBean!=null){
							finish();
						}else{
							intent=new Intent(this,NewsLoginActivity.class);
							startActivity(intent);
						}
					}
				}else{
					ToastUtil.show(mContext, jsonObject.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Takes the choices sent back by the selection screens and writes them into the fields and
	 * labels.
	 */
	public class MyCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The class broadcast supplies the ids used by submit and by service selection.
			if ("cn.teltaren.xxt.class".equals(action)) {
				classId = intent.getStringExtra("classId");
				className = intent.getStringExtra("className");
				areaAbb = intent.getStringExtra("areaAbb");
				content = intent.getStringExtra("content");
				clazzName.setText(content);
			} else if (String.valueOf("cn.teltaren.xxt.class.business."+ShareData.getInstance().getConfigRead().getPkName()).equals(action)) {
				// businessId is sent on submit; businessName is only displayed.
				businessId = intent.getStringExtra("business");
				businessName = intent.getStringExtra("businessName");
				business.setText(businessName);
			}
		}
	}
}
