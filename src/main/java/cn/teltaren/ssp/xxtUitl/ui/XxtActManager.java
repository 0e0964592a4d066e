/*
 * A lazily created singleton whose methods each start one fixed screen. Most of them ignore their
 * extra arguments, so what callers pass for those has no effect.
 */
package cn.teltaren.ssp.xxtUitl.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import cn.teltaren.xxt.ui.login.QuickLoginActivity;
import cn.teltaren.xxt.ui.setting.SettingAccountChangePasswordActivity;

/**
 * UIUtil 提示框按钮要去的界面：注册、修改密码、加入班级、完善资料、拨打电话。
 */
public class XxtActManager {

	private static XxtActManager instance;

	/**
	 * synchronized, so concurrent first calls still create only one instance.
	 */
	public static synchronized XxtActManager getInstance() {
		if (instance == null) {
			instance = new XxtActManager();
		}
		return instance;
	}

	/**
	 * 新用户注册（QuickLoginActivity 注册模式）。该界面自己输入手机号，不读 type 与 phone。
	 */
	public void ToRegisterActivityWithPhone(Context context, int type, String phone) {
		Bundle bundle = new Bundle();
		bundle.putInt(QuickLoginActivity.TYPE, 3);
		IntentHelper.startActivityWithBundleFromContext(context, QuickLoginActivity.class, bundle);
	}

	/** 修改密码界面（不读 type） */
	public void ToChangePWActivity(Activity activity, int type) {
		IntentHelper.startActivityOfClass(activity, SettingAccountChangePasswordActivity.class);
	}

	/** 已有班级时查找并加入班级：加入班级界面（不读 fromType 与 id） */
	public void ToSearchClassNewActivity(Context context, String fromType, String id) {
		// Both join-class methods open the same screen, so the caller's choice between them
		// changes nothing here.
		ActivityNavigator.startActivityFromContext(context, ActivityNames.joinClassActivity);
	}

	/** 还没有班级时加入班级：加入班级界面（不读 fromType 与 id） */
	public void ToAddClassActivity(Context context, String fromType, String id) {
		ActivityNavigator.startActivityFromContext(context, ActivityNames.joinClassActivity);
	}

	/** 完善资料：我的资料界面 */
	public void ToComplementArchivesActivity(Context context) {
		ActivityNavigator.startActivityFromContext(context, ActivityNames.myDetailsInfoActivityJx);
	}

	/** 打开拨号界面并填入号码 */
	public void callPhone(Context context, String phoneNum) {
		// Unlike the other methods, this calls context.startActivity directly instead of going
		// through IntentHelper or ActivityNavigator.
		context.startActivity(IntentHelper.createDialIntent(phoneNum));
	}
}
