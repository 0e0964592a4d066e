/*
 * Shows the details of a CP, identified by the "id" intent extra, and asks the user to authorize
 * logging in to it, then returns the outcome to the caller. onCreate reads the current role and
 * the intent extras, builds the views, and then either prompts for login or requests the details.
 * Both network requests report back through onGetResult. A details response fills the hidden
 * content layout. A login response finishes the activity with a result, either as a map of fields
 * or as a result code plus a token. The static loginAfterLoad flag links these steps, so that the
 * arrival of the details triggers a login request once.
 */
package cn.teltaren.xxt.ui.study;

import cn.teltaren.xxt.R;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.xxt.utils.ImageUtil;
import cn.teltaren.xxt.api.found.FoundCpApi;
import cn.teltaren.xxt.bean.FoundCpDetailsBean;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.StudyCpAppLoginResponse;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.ui.study.CpConfig.CLCPKey;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthActivity extends XXTBaseActivity implements OnClickListener, ResultCallback {
	/**
	 * Static, so all instances share it and it outlives the activity; it is set to 2 whenever
	 * login is still needed and reset to 1 after showCpDetails sends the login request.
	 */
	public static int loginAfterLoad = 1;// 1 打开后不登录，2 打开并登录
	private TextView titleText;
	private ImageView backBtn;
	private ImageView emptyView;
	View loadingLayout;
	private ImageView cpIcon;// 图标
	private TextView cpNameText;// 名称
	private TextView cpVersionText;// 版本
	private TextView cpContentText;// 内容
	private Button cancelBtn;
	private Button okBtn;
	private LinearLayout contentLayout;// 内容layout，加载数据后显示，默认隐藏
	private DisplayImageOptions imageOptions;// 图像加载配置参数
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Bundle intentExtras;
	private Role currentUser;

	String cpId = "";
	public List<FoundCpDetailsBean> cpDetailsList = new ArrayList<FoundCpDetailsBean>();

	private Handler handler = new AuthHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_activity);
		// 两个公共部分数据获取
		this.readIntentData();
		this.initViews();
		// A missing role, a user id below 1, or a user id of 112 all count as not logged in; the
		// details are requested only for other users.
		if (currentUser == null) {// 判断登陆
			loginAfterLoad = 2;
			this.showLoginDialog("当前用户没有登录，是否要前去登录？");
		} else if (currentUser.getUserId() <1 || currentUser.getUserId() == 112) {
			loginAfterLoad = 2;
			this.showLoginDialog("当前用户没有登录，是否要前去登录？");
		} else {
			requestCpDetails();
		}
	}

	/**
	 * 读取intent中数据
	 */
	private void readIntentData() {
		// 当前登录用户信息
		currentUser = BaseApplication.getRole();
		// 当前intent中传来的数据
		intentExtras = this.getIntent().getExtras();
		if (intentExtras != null) {
			cpId = intentExtras.getString("id");
			// For this marker id the login request is sent at once, before initViews runs;
			// onCreate still performs its own login check afterwards.
			if ("CP_APP_ID_PLACEHOLDER".equals(cpId)) {
				if (currentUser == null || currentUser.getUserId() <1 || currentUser.getUserId() == 112) {
					loginAfterLoad = 2;
					this.showLoginDialog("当前用户没有登录，是否要前去登录？");
				} else {
					this.requestCpLogin();
				}
			}
		}
	}

	private void initViews() {
		imageOptions = ImageUtil.getDisplayImageOptions();
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));

		titleText = (TextView) this.findViewById(R.id.auth_title);
		backBtn = (ImageView) this.findViewById(R.id.auth_btn_back);
		emptyView = (ImageView) this.findViewById(R.id.auth_data_load_empty);// 没有数据时候显示
		loadingLayout = this.findViewById(R.id.auth_refresh_loading_layout);
		backBtn.setOnClickListener(this);
		contentLayout = (LinearLayout) this.findViewById(R.id.auth_linearLayout);
		// Stays hidden until showCpDetails runs, so an ignored or failed response leaves only the
		// loading layout showing.
		contentLayout.setVisibility(View.GONE);

		cpIcon = (ImageView) this.findViewById(R.id.auth_cp_icon);
		cpNameText = (TextView) this.findViewById(R.id.auth_cp_name);
		cpVersionText = (TextView) this.findViewById(R.id.auth_cp_version);
		cpContentText = (TextView) this.findViewById(R.id.auth_cp_content);
		cancelBtn = (Button) this.findViewById(R.id.auth_cp_cancel);
		okBtn = (Button) this.findViewById(R.id.auth_cp_ok);
		cancelBtn.setOnClickListener(this);
		okBtn.setOnClickListener(this);
	}

	/**
	 * 获取到网络数据后显示CP信息
	 */
	protected void showCpDetails(FoundCpDetailsBean foundCpDetailsBean) {
		loadingLayout.setVisibility(View.GONE);
		contentLayout.setVisibility(View.VISIBLE);
		titleText.setText(foundCpDetailsBean.getName());
		cpNameText.setText(foundCpDetailsBean.getName());
		cpVersionText.setText("");
		cpContentText.setText(foundCpDetailsBean.getDesc());
		imageLoader.displayImage(foundCpDetailsBean.getThumb(), cpIcon, imageOptions);
		// Uses up the pending-login flag: the login request is sent once and the flag is reset, so
		// a later details load does not repeat it.
		if (loginAfterLoad == 2) {
			this.requestCpLogin();
			loginAfterLoad = 1;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.auth_btn_back) {// 标题左侧返回按钮
			this.onBackPressed();
		} else if (v.getId() == R.id.auth_cp_cancel) {
			// Cancel reports result 0 with an empty token, and an empty token always sends
			// returnResult down the setResult branch.
			this.returnResult(this, 0, "");
		} else if (v.getId() == R.id.auth_cp_ok) {
			this.requestCpLogin();
		}
	}

	public void returnResult(Context cxt, int result, String token) {
		try {
			// Only a matching cp id together with a non-empty token starts the external callback
			// component. For example, cancel (token "") or any other cp id falls back to
			// setResult(RESULT_OK) with result and token extras. Any exception, including one from
			// starting the component, is logged and the activity stays open.
			if (cpId.equals(CLCPKey.cpID) && (!TextUtils.isEmpty(token))) {// 来源于网校
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.setComponent(new ComponentName(CLCPKey.wangxiao_pkName, CLCPKey.wangxiao_authCallbackClass));
				intent.putExtra("result", result);
				intent.putExtra("token", token);
				cxt.startActivity(intent);
				this.finish();
			} else {
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.putExtra("result", result);
				intent.putExtra("token", token);
				this.setResult(RESULT_OK, intent);
				finish();
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 组装返回数据
	 * 
	 * */
	public void returnResultMap(HashMap<String, String> map) {
		try {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			Set<String> keySet = map.keySet();
			for (String key : keySet) {
				// The bookkeeping keys cmd, msg, state and dt are left out; every other key
				// becomes a string extra.
				if (!key.equals("cmd") && !key.equals("msg") && !key.equals("state") && !key.equals("dt")) {
					intent.putExtra(key, map.get(key));
				}
			}
			this.setResult(RESULT_OK, intent);
			finish();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 显示登录框
	 */
	public void showLoginDialog(String message) {
		try {
			// Cannot be dismissed by tapping outside it or by Back, so the user has to choose one
			// of the two buttons.
			new AlertDialog.Builder(this).setCancelable(false).setTitle("提示：").setMessage(message)
					.setPositiveButton("确定", new ConfirmClickListener(this))
					.setNegativeButton("取消", new CancelClickListener(this)).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// =========================CP接入请求===============================
	/**
	 * 请求CP详情
	 */
	private void requestCpDetails() {
		FoundCpApi.getInstance(mContext).getCpDetails(cpId, this);
	}

	/**
	 * 请求登录CP
	 */
	private void requestCpLogin() {
		FoundCpApi.getInstance(mContext).loginCp(cpId, this);
	}

	/**
	 * Collects every field except cmd, msg, state and dt as a string; a JSONException ends the
	 * loop, and the entries gathered up to that point are returned.
	 */
	private HashMap<String, String> parseResultMap(JSONObject jsonObject) {
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				if (!key.equals("cmd") && !key.equals("msg") && !key.equals("state") && !key.equals("dt")) {
					// getString turns non-string values, such as numbers, into their text form.
					String value = jsonObject.getString(key);
					if (value != null) {
						map.put(key, value);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;

	}

	@Override
	public void onGetResult(String url, String apiCode, JSONObject jsonObject, int state) {
		// Responses with state 1 are ignored; every other state is handled according to its api
		// code.
		if (state != 1) {
			try {
				if ("10083".equals(apiCode)) {
					// Code 10083 is parsed as CP details and shown on screen.
					showCpDetails(FastJsonUtil.parseObject(jsonObject.toString(), FoundCpDetailsBean.class));
				} else if ("10084".equals(apiCode)) {
					// For two specific package names the login response goes back as a key/value
					// map; otherwise only its token goes back, with result 1.
					if (pkName.equals("cn.teltaren.xxt.android.teacher") || pkName.equals("cn.teltaren.xxt.zhejiang")) {
						returnResultMap(parseResultMap(jsonObject));
					} else {
						StudyCpAppLoginResponse studyCpAppLoginResponse = FastJsonUtil.parseObject(jsonObject.toString(),
								StudyCpAppLoginResponse.class);
						returnResult(this, 1, studyCpAppLoginResponse.getToken());
					}
				}
			} catch (Exception ex) {
				// A parse failure is logged and leaves the screen as it was.
				ex.printStackTrace();
			}
		}
	}
}
