/*
 * Splash screen that, after a 200 ms delay, routes to a welcome screen on the first launch or to
 * HomeActivity otherwise. Network state and the role are read once in onCreate.
 * requestBasicPermission only calls gotoMain; its annotation makes EasyPermissions call it again
 * after a grant for request code 100. Denied permissions show a settings dialog whose cancel
 * button exits the app, or exit directly.
 */
package cn.teltaren.xxt.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import common.app.base.util.log.AppLogger;
import app.ui.dialog.ToastUtil;
import app.navigation.IntentHelper;
import app.statistics.StatisticsUploader;
import com.app.base.text.net.NetworkUtil;
import app.ui.UiUtil;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.welcome.WelcomeToActivity;

import cn.teltaren.xxt.R;

import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
	private boolean isFirstLogin;
	private static final String TAG = "SplashActivity";
	private Role role;
	private Context mContext;

	private static final int RC_STORAGE_PHONE_STATE = 100;
	/**
	 * Used only in onPermissionsDenied, to pick the phone-state hint text.
	 */
	private final String[] request_perms = {
	Manifest.permission.READ_PHONE_STATE
	};
	/**
	 * Captured once in onCreate; if false, a toast appears when the delay ends.
	 */
	private boolean isNetworkAvailable;

	private static final int SPLASH_DISPLAY_LENGHT = 200;//200ms

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_gd_activity);
		this.mContext = this;

		// 获取网络状态
		isNetworkAvailable = NetworkUtil.isNetworkAvailable(this);
		role = BaseApplication.getRole();
		requestBasicPermission();
	}


	/**
	 * 延时后跳转引导页或主界面
	 */
	private void gotoMain() {
		AppLogger.debug(TAG, "gotoMain: ");
		Handler splashHandler = new Handler();
		// The Handler is created on the main thread, so the delayed routing runs there.
		splashHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isNetworkAvailable) {
					ToastUtil.showRes(mContext, R.string.toast_no_network);
				}
				SPreferenceUtil spUtil = SPreferenceUtil.getInstance(mContext, 0);
				isFirstLogin = spUtil.getBoolean("IS_FIRST_OPEN_APP", true);
				// The first-open flag is cleared right after the welcome screen starts, so later
				// launches skip it. Its return with code 201 reaches gotoMainActivity through
				// onActivityResult.
				if (isFirstLogin) {
					Intent intent = new Intent(SplashActivity.this, WelcomeToActivity.class);//跳转
					startActivityForResult(intent, 201);
					spUtil.setBoolean("IS_FIRST_OPEN_APP", false);
				} else {
					gotoMainActivity();
				}
			}
		}, SPLASH_DISPLAY_LENGHT);
	}

	private void gotoMainActivity() {
		boolean isWeakPassword=false;
		// Statistics and the credential check are skipped for a null role or user id 112, leaving
		// isWeakPassword false.
		if (role != null && role.getUserId() != 112) {
			// 上传统计
			StatisticsUploader.uploadStatistics(this);
			// 弱密码判断
			isWeakPassword=UiUtil.checkCredentials(role.getPhone(), this);
	    }
		Bundle bundle = new Bundle();
		bundle.putBoolean("is_show_weak_pwd_dialog", isWeakPassword);
		IntentHelper.startActivityWithBundle(this, HomeActivity.class,bundle);
		// Finishing removes the splash from the back stack.
		finish();
	}

	/**
	 * 请求基本权限 RC_STORAGE_PHONE_STATE
	 */
	@AfterPermissionGranted(RC_STORAGE_PHONE_STATE)
	private void requestBasicPermission() {
		gotoMain();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 201 goes on to the home screen whatever the result code. Code 16061 re-enters the
		// start flow.
		if (201 == requestCode) {
			gotoMainActivity();
		}else if (requestCode==16061) {
			requestBasicPermission();
		}

	}


	// EasyPermissions回调
	@Override
	public void onPermissionsGranted(int requestCode, List<String> perms) {
		AppLogger.info(TAG, "onPermissionsGranted: request_perms=" + perms.toString());
	}

	@Override
	public void onPermissionsDenied(int requestCode, List<String> perms) {
		AppLogger.info(TAG, "onPermissionsDenied: request_perms=" + perms.toString());
		// The phone-state hint is used only when that single permission was denied. The cancel
		// button and the no-dialog branch both exit the app.
		boolean isShow = EasyPermissions.somePermissionDenied(this,perms.toArray(new String[perms.size()]));
		boolean isShowList = EasyPermissions.somePermissionPermanentlyDenied(this,perms);
		if (isShow||isShowList) {
			String hint = getString(R.string.refused_storage_tip);
			int size=perms.size();
			if(size==1&&perms.get(0).equals(request_perms[0])){
				hint = getString(R.string.refused_phone_state_tip);
			}
			new AppSettingsDialog.Builder(this).setRationale(hint)
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// 点击取消退出
					CrashHandler.getInstance().exitApp();
				}
			}).build().show();
		} else {
			CrashHandler.getInstance().exitApp();
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		AppLogger.info(TAG, "onRequestPermissionsResult: request_perms=" + Arrays.toString(permissions)
		+";  grantResults="+Arrays.toString(grantResults));
		// Hands the raw result to EasyPermissions, which calls the granted or denied callbacks and
		// the annotated method.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

}
