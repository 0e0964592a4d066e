/*
 * Runs the settings screen: it loads the stored message-notice and app-lock switches and sends
 * taps through onClick to child screens, web pages, a version check or a hidden crash-log export.
 * Replies from the logout-visibility query, the version check and the notice switch all arrive in
 * onGetResult, which tells them apart by response code. The app lock changes only through
 * SettingPasswordActivity or EnterPasswordActivity. onActivityResult writes their results to the
 * checkbox, the preference, the application and passwordState together. Storage permission results
 * pass through EasyPermissions to the callbacks at the end.
 */
package cn.teltaren.xxt.ui.setting;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import common.app.base.util.log.AppLogger;
import app.common.AppConstants;
import app.ui.dialog.ProgressDialogHelper;
import app.ui.dialog.ToastUtil;
import app.common.storage.AppCacheDirUtil;
import app.core.base.common.file.FileCopyUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.bean.updataResponse;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.login.LoginRequestApi;
import cn.teltaren.xxt.http.setting.SettingApi;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.service.APKDownloadManager;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.setting.detail.ClearDataActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import cn.teltaren.xxt.R;

/**
 * 设置页面跳转类
 */
public class SettingDetailActivity extends BaseActivity implements
		View.OnClickListener, ResultCallback,EasyPermissions.PermissionCallbacks {
	private static final String TAG = "SettingDetailActivity";
	/**
	 * These request codes let onActivityResult tell a disable result (ENTERPASSWORD) from an
	 * enable result (SETTINGPASSWORD).
	 */
	private final static int ENTERPASSWORD = 1;
	private final static int SETTINGPASSWORD = 2;
	private Context context;
	/** 清空缓存 */
	private TextView clearData = null;

	private LinearLayout settingPwd;
	private LinearLayout checkVesion;
	private ImageView passwordimage;

	private CheckBox ps;
	private CheckBox cb;
	/**
	 * Mirrors OPEN_PWD in preference store 1 and decides in onClick which password screen opens
	 * next.
	 */
	private boolean passwordState = false;
	private boolean messageState = false;
	private Intent intent;

	private Bundle bundle;
	private TextView vesion;
	private String appVersion;
	private Role role;
	private String url;

	private boolean hasNew;
	private String downUrl;
	private String updateMsg;
	private BaseApplication application;
	private TextView functionIntroduction;
	private TextView welcome;
	private TextView tv_logout;
	private TextView tv_policy;

	/**
	 * 检测版本号
	 */
	private void checkVersion() {
		ProgressDialogHelper.showProgress((BaseActivity) SettingDetailActivity.this,"版本正在检查中,请稍候...");
		// The reply comes back to onGetResult with code 50004, where the progress dialog shown
		// above is dismissed.
		SettingApi.getInstance().checkVersion(this, appVersion, this);
	}

	/**
	 * This is created only when a version-check reply with state 1 arrives, and the request code
	 * 104 branch of onActivityResult uses it, so it must exist before that branch runs.
	 */
	private APKDownloadManager apkDownloadManager;

	@Override
	protected void asyncForData() {
		// The reply, code 100013, decides in onGetResult whether the logout row is shown.
		LoginRequestApi.getInstance().isShowLogout(this, this);
	}

	@Override
	protected int getLayout() {
		return R.layout.setting_detail_activity1;
	}

	@Override
	protected void initComponent() {
		rightTvTitleBar("设置", "日志");
		tv_right1.setTextColor(getResources().getColor(R.color.app_theme_color1));
	}

	@Override
	protected void findWidgets() {
		initView();
	}

	@Override
	protected void initListener() {
		clearData.setOnClickListener(this);
		passwordimage.setOnClickListener(this);
		settingPwd.setOnClickListener(this);
		checkVesion.setOnClickListener(this);
		functionIntroduction.setOnClickListener(this);
		welcome.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		tv_policy.setOnClickListener(this);
		// Each toggle sends the new value to the server through setState and writes
		// OPEN_IM_MESSAGE in store 3 at once, without waiting for the reply.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setState(isChecked);
				SPreferenceUtil.getInstance(mContext, 3).
						setBoolean("OPEN_IM_MESSAGE", isChecked);
			}
		});
	}
	
	private void initView() {
		context = this;
		role = BaseApplication.getRole();
		application = (BaseApplication) getApplicationContext();
		appVersion = AppVersionUtil.getVersionName(this);
		cb = (CheckBox) findViewById(R.id.cb_msg);

		clearData = (TextView) findView(R.id.setting_clear_data);

		settingPwd = (LinearLayout) findViewById(R.id.setting_change_pwd);
		ps = (CheckBox) findViewById(R.id.change_password_switch);
		passwordimage = (ImageView) findViewById(R.id.change_password_image);
		checkVesion = (LinearLayout) findViewById(R.id.setting_check_vesion);
		vesion = (TextView) findViewById(R.id.check_vesion);
		functionIntroduction = (TextView) findView(R.id.setting_function_introduction);
		welcome = (TextView) findView(R.id.setting_welcome);
		tv_logout=(TextView)findView(R.id.setting_function_logout);
		tv_policy=(TextView)findView(R.id.setting_function_policy);
		findViewById(R.id.tv_common_right1).setOnClickListener(this);

		// When nothing is stored yet, message notices default to on and the app lock to off. The
		// change-password row shows only for a role with user type 1.
		messageState = SPreferenceUtil.getInstance(this, 3)
				.getBoolean("OPEN_IM_MESSAGE", true);
		cb.setChecked(messageState);

		passwordState = SPreferenceUtil.getInstance(this, 1)
				.getBoolean("OPEN_PWD", false);
		ps.setChecked(passwordState);
		if (role != null && role.getUserType() == 1) {
			settingPwd.setVisibility(View.VISIBLE);
		} else {
			settingPwd.setVisibility(View.GONE);
		}
		vesion.setText(appVersion);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child screen leaves every state untouched; only RESULT_OK with content "100"
		// flips the app-lock switch.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == ENTERPASSWORD) {
			if (data != null) {
				String content = data.getStringExtra("content");
				if (content.equals("100")) {
					ps.setChecked(false);
					application.setPasswordState(false);
					SPreferenceUtil.getInstance(this, 1)
							.setBoolean("OPEN_PWD", false);
					passwordState = false;
				}
			}
		} else if (requestCode == SETTINGPASSWORD) {
			if (data != null) {
				String content = data.getStringExtra("content");
				if (content.equals("100")) {
					ps.setChecked(true);
					SPreferenceUtil.getInstance(this, 1)
							.setBoolean("OPEN_PWD", true);
					application.setPasswordState(true);
					passwordState = true;
				}
			}
		}else if (requestCode == 104) {
			boolean ret= EasyPermissions.hasPermissions((Context) this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (ret) {
				apkDownloadManager.downloadNewApk();
			}
		}
	}
	/**
	 * Counts quick taps on the title's right button. Message 0 adds one, and message 1, sent 800
	 * ms after each tap, resets the count to zero.
	 */
	private int clickTimes = 0;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;

			switch (what) {
				case 0:
					clickTimes++;
					break;

				case 1:
					clickTimes = 0;
					break;

			}
		}
	};

	/**
	 * 导出应用日志
	 */
	private void exportCrashLog() {
		// Copies every file whose name contains both "crash-" and ".log" into the cache path under
		// the same name. It copies from the internal files folder first, then from its backup
		// subfolder if that exists. An IOException from any copy ends the export there and is only
		// logged, so later files are not copied.
		AppLogger.log(TAG, "Enter exportCrashLog");

		try {
			String crashLogPath = AppCacheDirUtil.getCachePath( mContext );
			crashLogPath += File.separator;

			// 先将没有上传的log文件导出出去
			File fileDir = new File( mContext.getFilesDir().getAbsolutePath() );
			File[] files = fileDir.listFiles();
			for ( File file : files ) {
				if ( file.isFile() &&
						file.getName().indexOf( "crash-" ) >= 0 &&
						file.getName().indexOf( ".log" ) >= 0 ) {
					FileCopyUtil.copyFile( file.getAbsolutePath(), ( crashLogPath + file.getName() ) );

					AppLogger.log( TAG, "导出未上传的log path = " + file.getName() );
				}
			}

			//导出已经上传的log文件
			File backDir = new File( mContext.getFilesDir().getAbsolutePath() + File.separator + "backup" );
			if ( backDir.exists() ) {
				File[] backupLogFiles = backDir.listFiles();
				for ( File file : backupLogFiles ) {
					if ( file.isFile() &&
							file.getName().indexOf( "crash-" ) >= 0 &&
							file.getName().indexOf( ".log" ) >= 0 ) {
						FileCopyUtil.copyFile( file.getAbsolutePath(), ( crashLogPath + file.getName() ) );

						AppLogger.log( TAG, "导出已上传的log path = " + file.getName() );
					}
				}
			}
		} catch ( IOException ex ) {
			AppLogger.log( TAG, "IOException:Message = " + ex.getMessage() );
		}

		AppLogger.log( TAG, "Exit exportCrashLog" );
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.setting_clear_data) {
			System.gc();
			IntentHelper.startActivityOfClass(this, ClearDataActivity.class);
		} else if (viewId == R.id.setting_change_pwd || viewId == R.id.change_password_image) {
			// With the lock off, SettingPasswordActivity opens to set it; with it on,
			// EnterPasswordActivity opens to turn it off. Both report back to onActivityResult.
			if (!passwordState) {
				intent = new Intent(this, SettingPasswordActivity.class);
				startActivityForResult(intent, SETTINGPASSWORD);
			} else {
				intent = new Intent(this, EnterPasswordActivity.class);
				startActivityForResult(intent, ENTERPASSWORD);
			}
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else if (viewId == R.id.setting_check_vesion) {
			checkVersion();
		} else if (viewId == R.id.setting_function_introduction) {
			url = URLHelper.ROOT_URL + "/mobile3/introduction/index.html";
			IntentHelper.openWebView(this, "功能介绍", url, 0);
		} else if (viewId == R.id.setting_welcome) {
			Bundle bundle = new Bundle();
			bundle.putString("type", "2");
			ActivityNavigator.startActivityWithExtras(this, ActivityNames.welcomeToActivity, bundle);
		} else if (viewId == R.id.tv_common_right1) {
			// Each tap cancels the pending reset and schedules a new one 800 ms later, so the
			// count grows only while taps come less than 800 ms apart. Trace: taps one to five
			// raise clickTimes to 5, and a sixth tap inside the window sees 5, resets the count
			// and exports the logs.
			if (clickTimes >= 5) {
				ToastUtil.showToast( mContext, "点击了5次以上" );
				clickTimes = 0;
				exportCrashLog();
			} else {
				if ( mHandler.hasMessages( 1 ) ) {
					mHandler.removeMessages( 1 );
				}
				mHandler.sendEmptyMessage( 0 );
				mHandler.sendEmptyMessageDelayed( 1, 800 );
			}

		} else if (viewId == R.id.setting_function_logout) {
			IntentHelper.startActivityOfClass(this, LogoutActivity.class);

		} else if (viewId == R.id.setting_function_policy) {
			IntentHelper.openWebView(this, "隐私政策", AppConstants.AGREEMENT_URL, 0);
		}
	}

	@Override
	public void onGetResult(String action, String code, JSONObject obj,
			int status) {
		try {
			ProgressDialogHelper.dismissProgress();
			if (status == 0) {
				if ("50004".equals(code)) {
					// Only a parsed response with state 1 creates the download manager and hands
					// it the new-APK check; other states are dropped without a message.
					updataResponse response = JsonParser.fromJson(obj.toString(), updataResponse.class);
					if (response != null && response.getState()==1) {
						apkDownloadManager = new APKDownloadManager(this,response, 2);
						apkDownloadManager.hasNewApk();
					}
				} else if ("10006".equals(code)) {

				} else if ("100013".equals(code)){
					// isTrue is read as an integer and compared as text, so only the value 1 shows
					// the logout row; any other number hides it.
					String isTrue = obj.getInt("isTrue") + "";

					tv_logout.setVisibility(isTrue.equals("1")?View.VISIBLE:View.GONE);
				}
			} else {
				// On a failed status only the version check shows a toast; failures of the other
				// requests pass silently.
				if ("50004".equals(code)) {
					ToastUtil.showToast(context, "检查失败!");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * The progress dialog shown here is closed when the switch reply reaches onGetResult.
	 */
	protected void setState(final boolean state) {
		ProgressDialogHelper.showProgress((BaseActivity) SettingDetailActivity.this,"请求发送中,请稍候...");
		LoginRequestApi.getInstance().loginMsgNoticeSwitch( this, state,this);
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		// 有权限被永久拒绝时，引导用户去设置页开启
		if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
			new AppSettingsDialog.Builder(this)
					.setRationale(String.format(getString(cn.teltaren.xxt.R.string.refused_tip), "存储"))
					.build().show();
		}
	}

	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Passing the results to EasyPermissions lets it call onPermissionsGranted or
		// onPermissionsDenied on this activity.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
