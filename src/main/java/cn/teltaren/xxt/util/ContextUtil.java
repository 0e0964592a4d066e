/*
 * Thin static wrappers that forward toast, local broadcast, URL check and empty-view calls to
 * UIUtil, plus one helper that opens the business page by name through ActivityNavigator. Several
 * pairs of methods have different names but do the same thing.
 */
package cn.teltaren.xxt.util;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import app.navigation.ActivityNavigator;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;

/**
 * 与 Context 相关的常用操作；提示、广播、空视图、地址判断由 {@link UIUtil} 完成。
 */
public class ContextUtil {

	public static void showToast(Context context, String text) {
		UIUtil.showToast(context, text);
	}

	public static void showMessage(Context context, String text) {
		// Identical to showToast. Both forward to UIUtil.showToast.
		UIUtil.showToast(context, text);
	}

	public static LocalBroadcastManager getLocalBroadcastManager(Context context) {
		return UIUtil.getLocalBroadcastManager(context);
	}

	public static LocalBroadcastManager getBroadcastManager(Context context) {
		// Identical to getLocalBroadcastManager.
		return UIUtil.getLocalBroadcastManager(context);
	}

	/** 应用级 Context，用于发送全局广播等 */
	public static Context getAppContext(Context context) {
		// The application context lives as long as the process, so holding it does not keep an
		// activity alive.
		return context.getApplicationContext();
	}

	/** 以 http、https、ftp 开头的地址 */
	public static boolean isUrl(String url) {
		return UIUtil.isUrl(url);
	}

	public static boolean isValidUrl(String url) {
		// Identical to isUrl.
		return UIUtil.isUrl(url);
	}

	/** 列表为空时显示的"暂无数据"视图 */
	public static View createEmptyView(Context context, String text) {
		return UIUtil.getEmptyView(context, text);
	}

	/** 打开开通业务页（action "&lt;包名&gt;.OpenBusinessActivity"） */
	public static void openBusiness(Context context) {
		// Only the short name is passed here. Building the full action from it is done by
		// ActivityNavigator.
		ActivityNavigator.startActivityFromContext(context, "OpenBusinessActivity");
	}
}
