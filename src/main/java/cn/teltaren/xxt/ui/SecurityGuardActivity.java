/*
 * Shows the user's security-guard binding (phone card number, device IMEI and service hotline)
 * from static getters on ApprovalEventTypes, and lets the user open the settings screen or launch
 * an app entry. onCreate shows a loading dialog, fills the fields from the stored values and
 * requests the app list. onResume also requests binding data whenever any stored value is missing.
 * Both replies arrive in onGetResult, keyed by request command. "100913" stores the binding values
 * and refreshes the views through fillFields. "10099" keeps the parsed list and makes its first
 * item cpBean, which a tap on the login image opens.
 */
package cn.teltaren.xxt.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.teltaren.xxt.R;
import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.BtnClickUtils;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.FoundCpAndAdsList;
import cn.teltaren.xxt.bean.FoundCpBean;
import cn.teltaren.xxt.config.constants.ApprovalEventTypes;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.study.listener.StudyCpListViewOnItemClickListener;
import cn.teltaren.xxt.view.NumberSpaceInsertEdittext;
import cn.teltaren.xxt.view.TelEdittext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 安全守护首页
 */
public class SecurityGuardActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {

	/**
	 * Sent as the request id of the app-list request; nothing in this class changes it from -1.
	 */
	private static int cpRequestId = -1;

	private Context context;

	private Intent intent;

	private ImageView cpLoginImage;

	private Button settingButton;

	private TelEdittext phoneEdit;

	private NumberSpaceInsertEdittext imeiEdit;

	private TextView serviceNumberText;

	private FoundCpBean cpBean;

	private int cpIndex;

	/**
	 * Cleared and refilled on each successful 10099 reply; only its first element is used, as
	 * cpBean.
	 */
	private List<FoundCpBean> cpList = new ArrayList<FoundCpBean>();

	private StudyCpListViewOnItemClickListener cpClickListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.security_guard_layout);
		context = this;
		intent = getIntent();
		initViews();
		showDialog("正在加载...");
		setupViews();
		// The loading dialog shown just above is closed in onGetResult's finally block, so every
		// reply with a status other than 1 dismisses it.
		ApiRequestManager.getInstance().requestSecurityGuardApps(this, cpRequestId, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A request goes out when any one of the three values is null or empty. For example, a
		// bound device with no hotline stored triggers a new binding request on every resume. On
		// first start this runs right after onCreate, so both requests go out together.
		if (ApprovalEventTypes.getServiceNumber() == null	|| ApprovalEventTypes.getServiceNumber().equals("") 
				|| ApprovalEventTypes.getDeviceNumber() == null
				|| ApprovalEventTypes.getDeviceNumber().equals("") 
				|| ApprovalEventTypes.getImei() == null
				|| ApprovalEventTypes.getImei().equals("")) {
			ApiRequestManager.getInstance().requestSecurityGuardBinding(this, -1, this);
		}
	}

	private void initViews() {
		cpLoginImage = (ImageView) findViewById(R.id.security_guard_cp_login);
		settingButton = (Button) findViewById(R.id.security_guard_set);
		phoneEdit = (TelEdittext) findViewById(R.id.security_guard_phone_tv);
		imeiEdit = (NumberSpaceInsertEdittext) findViewById(R.id.security_guard_imei_code_tv);
		serviceNumberText = (TextView) findViewById(R.id.security_guard_service_number_tv);
	}

	private void setupViews() {
		settingButton.setOnClickListener(this);
		cpLoginImage.setOnClickListener(this);
		fillFields();
		// The fields only display values here: taps and touch focus are turned off, so the user
		// edits them on the settings screen instead.
		phoneEdit.setClickable(false);
		imeiEdit.setClickable(false);
		phoneEdit.setFocusableInTouchMode(false);
		phoneEdit.clearFocus();
		imeiEdit.setFocusableInTouchMode(false);
		imeiEdit.clearFocus();
	}

	/**
	 * A null or empty phone or IMEI leaves that field's current text as it is, while an empty
	 * service number hides the hotline line. Runs from setupViews and again after every binding
	 * reply that carries isBinding.
	 */
	private void fillFields() {
		if (ApprovalEventTypes.getDeviceNumber() != null
				&& !ApprovalEventTypes.getDeviceNumber().equals("")) {
			phoneEdit.setText(ApprovalEventTypes.getDeviceNumber());
		}
		if (ApprovalEventTypes.getImei() != null
				&& !ApprovalEventTypes.getImei().equals("")) {
			imeiEdit.setText(ApprovalEventTypes.getImei());
			imeiEdit.setSelected(true);
		}
		if (ApprovalEventTypes.getServiceNumber() != null 
				&& !ApprovalEventTypes.getServiceNumber().equals("")) {
			serviceNumberText.setText("客服热线:"
					+ ApprovalEventTypes.getServiceNumber());
			serviceNumberText.setVisibility(View.VISIBLE);
		} else {
			serviceNumberText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.security_guard_set) {
			// Repeated fast taps are ignored, so the settings screen is not started twice.
			if (!BtnClickUtils.isFastDoubleClick()) {
				intent = new Intent(context, SecurityGuardSettingActivity.class);
				// The settings screen reads this as its type (default 1 there) and forwards it
				// with the binding request.
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		}  else if (id == R.id.security_guard_cp_login) {
			// A new listener is built on each tap around the current cpBean, which stays null
			// until a 10099 reply with at least one item arrives.
			cpClickListener = new StudyCpListViewOnItemClickListener(context,
					cpBean, null);
			if (cpClickListener != null) {
				cpClickListener.openCp(cpBean);
			}
		}
	}

	@Override
	public void onGetResult(String actionName, String requestCMD,
			JSONObject jsonObject, int status) {
		// A reply with status 1 returns before the try block, so the loading dialog stays open for it.
		if (status == 1) {
			return;
		}
		try {
			// Replies whose "cmd" is -1 are skipped. A reply without a "cmd" key throws, the
			// exception is dropped, and the finally block still closes the dialog.
			if (jsonObject != null && jsonObject.getInt("cmd") != -1) {
				if (status == 0) {
					if ("100913".equals(requestCMD)) {
						JSONObject json = new JSONObject(
								jsonObject.toString());
						if (!json.isNull("isBinding")) {
							// The binding state is stored for any isBinding value. Only state 1
							// overwrites number, IMEI and hotline, so for isBinding 0 fillFields
							// shows the old values again.
							ApprovalEventTypes.setBindingState(json
									.getInt("isBinding"));
							if (1 == ApprovalEventTypes.getBindingState()) {
								if (!json.isNull("deviceNumber")) {
									ApprovalEventTypes.setDeviceNumber(json
											.getString("deviceNumber"));
								}
								if (!json.isNull("imei")) {
									ApprovalEventTypes.setImei(json
											.getString("imei"));
								}
								if (!json.isNull("serviceNumber")) {
									ApprovalEventTypes.setServiceNumber(json
											.getString("serviceNumber"));
								}
							}
							fillFields();
						}
					} else if ("10099".equals(requestCMD)) {
						FoundCpAndAdsList items = FastJsonUtil.parseObject(
								jsonObject.toString(), FoundCpAndAdsList.class);
						if (items == null || items.getItems() == null) {
							ToastUtil.showToast(context, "获取安全守护应用信息失败！");
							// This return sits inside the try, so the finally block still closes
							// the loading dialog.
							return;
						}
						cpList.clear();
						cpList.addAll(items.getItems());
						// An empty item list leaves cpBean at its previous value.
						if (cpList != null && cpList.size() > 0) {
							cpBean = cpList.get(0);
						}
					}
				}
			}
		} catch (Exception e) {
		} finally {
			closeDialog();
		}
	}
}
