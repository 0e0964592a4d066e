/*
 * Lists the roles saved under ROLE_ITEMS and switches the app to the tapped one. For a different
 * role, a worker thread stores it as CURRENT_ROLE and on BaseApplication, then stops the IM
 * service and registers it again. The registration reply in onGetResult leads to the home screen
 * with from_type 101. When exactly one role is stored and from_type is not 2, that role is applied
 * at once. Backing out goes to the login screen unless from_type is 2.
 */
package cn.teltaren.xxt.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.common.ContactsLoader;
import app.ui.UiUtil;
import app.http.ResultCallback;
import app.navigation.ActivityNavigator;
import app.navigation.ActivityNames;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import common.app.base.util.log.AppLogger;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.adapter.GDChangeRoleAdapter;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.login.NewsLoginActivity;
import cn.teltaren.xxt.xmppcore.ServiceManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import cn.teltaren.xxt.R;

/**
 * 切换角色
 */
public class GDSettingSelectRoleActivity extends BaseActivity implements AdapterView.OnItemClickListener, ResultCallback {

	private ListView roleList;
	private SPreferenceUtil sPreferenceUtil;
	private List<Role> roles;
	private GDChangeRoleAdapter adapter;

	private int fromType;
	private int index;

	/**
	 * Only message 1 refreshes the list; any other code is passed to super and otherwise dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what==1) {
				adapter.notifyDataSetChanged();
			}
		};
	};

	@Override
	protected int getLayout() {
		return R.layout.gd_change_role_activity;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("切换角色");
	}

	@Override
	public void back(View v) {
		if (fromType != 2) {
			IntentHelper.startActivityOfClass(this, NewsLoginActivity.class);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		if (fromType != 2) {
			IntentHelper.startActivityOfClass(this, NewsLoginActivity.class);
		}
		finish();
	}

	@Override
	protected void getIntentData() {
		getBundle();
	}

	private void getBundle() {
		Intent intent = getIntent();
		fromType = intent.getIntExtra("from_type", 0);
		index = intent.getIntExtra("selected_index",0);
	}

	@Override
	protected void findWidgets() {
		initView();
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {

		sPreferenceUtil = SPreferenceUtil.getInstance(this, 0);
		roles = (List<Role>) sPreferenceUtil.getListSharePreferences("ROLE_ITEMS");

		// A single stored role is applied and IM registration starts at once. The adapter is still
		// set below, so the list shows while the reply is awaited.
		if (roles != null&&roles.size() == 1 && fromType != 2) {
			BaseApplication.setRole(roles.get(0));
			role = roles.get(0);
			saveRoleToFile1(roles.get(0).getUserId() + "_" + roles.get(0).getUserType());
			enterMain();
		}

		adapter = new GDChangeRoleAdapter(this, roles);
		roleList.setAdapter(adapter);
	}

	private void initView() {
		roleList = (ListView) findView(R.id.lv_role);
		roleList.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		showDialog("切换角色中，请稍候...");
		
		StatisticsUploader.uploadStatistics(this);

		final Role next = roles.get(position);
		// Tapping the role already in use, with the same user id, user type and account id, only
		// closes the dialog and the screen.
		if (role.getUserId() == next.getUserId() && role.getUserType() == next.getUserType() && role.getAccountId() == next.getAccountId()) {
			closeDialog();
			finish();
			return;
		}
			
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Looper.prepare gives this worker thread a message queue for any Handler
					// created during the calls. Looper.loop then keeps the thread serving that
					// queue instead of returning.
					Looper.prepare();
					changeRole(position);
					// changeRole runs before enterMain, so the new role is saved before IM
					// registration starts, with a two-second pause in between.
					Thread.sleep(2000);
					enterMain();
					closeDialog();	
					Looper.loop();
				} catch (Exception e) {
					e.printStackTrace();							
				}	
											
			}
		}).start();
	}

	/**
	 * 切换当前角色为选中角色
	 * @param position 选中角色序号
	 */
	private void changeRole(int position) {
		// The database helper is closed before the role changes, and only when an instance exists.
		if (DatabaseHelper.getInstance(mContext) != null) {
			DatabaseHelper.getInstance(mContext).exitDb();
		}
		saveRoleToFile2(position, "");
		
		handler.sendEmptyMessage(2);
	}

	private void saveRoleToFile1(String tmpRoleValue) {
	}

	/**
	 * 切换角色后更新角色配置文件
	 * 
	 * @param index 选中角色序号
	 */
	private void saveRoleToFile2(int index, String tmpKey) {
		Role r = roles.get(index);
		sPreferenceUtil.setSerializable("CURRENT_ROLE", r);
		BaseApplication.setRole(r);
	}

	/**
	 * 切换角色后回到主页
	 */
	private void goToMain() {
		boolean isWeakPassword = false;
		// The weak-password check runs only when the screen was opened with from_type 101; a
		// missing type_login counts as 2.
		if (fromType == 101) {
			int type = getIntent().getIntExtra("type_login", 2);
			isWeakPassword = checkWeakPwd(type);
		}
		toHomeActivity(isWeakPassword);
	}

	private void enterMain() {
		AppLogger.log("[app]", "切换角色，断开xmpp。。。");
		// The role preferences are reset and the contacts loader is set to retry before the IM
		// service stops. registerIM then reports back to onGetResult.
		SPreferenceUtil.setRoleSP2Null();
		ContactsLoader.sFirstRetry = true;
		ServiceManager.getInstance(mContext).stopService();
		LoginRequestApi.getInstance().registerIM(mContext, this);
	}

	private boolean checkWeakPwd(int currentType) {
		boolean isWeakPassword = false;
		// Only login type 2 checks credentials, using the phone of this activity's role field.
		isWeakPassword = currentType == 2 ? UiUtil.checkCredentials(role.getPhone(), this) : false;
		return isWeakPassword;
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject data, int state) throws JSONException {
		if (state == 0 && null != data) {
			// Only cmd "100727" moves on to home; other successful results leave the
			// screen open.
			if ("100727".equals(cmd)) {
				goToMain();
			}
		} else {
			// A failure or missing data shows a network toast and dismisses the progress dialog,
			// leaving the list open for another tap.
			ToastUtil.show(this, R.string.toast_no_network);
			ProgressDialogHelper.dismissProgress();
		}

	}

	/**
	 * 跳转到主界面
	 * @param isShowWeakPasswordDialog 是否显示弱口令
	 */
	private void toHomeActivity(boolean isShowWeakPasswordDialog) {
		Bundle data = new Bundle();
		// selected_index forwards the value received in the intent, not the position just tapped.
		data.putInt("selected_index", index);
		data.putBoolean("is_show_weak_pwd_dialog", isShowWeakPasswordDialog);
		data.putInt("from_type", 101);
		ActivityNavigator.startActivityWithExtras(this, ActivityNames.homeActivity, data);
		finish();
	}
}
