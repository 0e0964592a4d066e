/*
 * Thin wrappers that hand a page name straight to ActivityNavigator. They pick one of four calls
 * by whether extras, a request code or both are given. The other names only alias those four
 * calls, so any change in behaviour belongs in ActivityNavigator itself.
 */
package cn.teltaren.xxt.util;

import android.app.Activity;
import android.os.Bundle;

import app.navigation.ActivityNavigator;

/**
 * 按页面名（{@link RouteConstants}）启动页面，经 {@link ActivityNavigator}：
 * action 为 "&lt;包名&gt;.&lt;页面名&gt;"，带左滑切换动画。方法名不同的几组方法做的是同一件事。
 */
public class RouteNavigator {

	public static void navigate(Activity activity, String name) {
		ActivityNavigator.startActivity(activity, name);
	}

	public static void open(Activity activity, String name) {
		ActivityNavigator.startActivity(activity, name);
	}

	public static void startPage(Activity activity, String name) {
		ActivityNavigator.startActivity(activity, name);
	}

	/**
	 * The three-argument navigate overloads differ only by the last parameter's type: a Bundle
	 * selects the extras call, an int the result call.
	 */
	public static void navigate(Activity activity, String name, Bundle extras) {
		ActivityNavigator.startActivityWithExtras(activity, name, extras);
	}

	public static void navigateWithBundle(Activity activity, String name, Bundle extras) {
		ActivityNavigator.startActivityWithExtras(activity, name, extras);
	}

	public static void start(Activity activity, String name, Bundle extras) {
		ActivityNavigator.startActivityWithExtras(activity, name, extras);
	}

	public static void startRoute(Activity activity, String name, Bundle extras) {
		ActivityNavigator.startActivityWithExtras(activity, name, extras);
	}

	public static void navigate(Activity activity, String name, int requestCode) {
		ActivityNavigator.startActivityForResult(activity, name, requestCode);
	}

	/**
	 * Takes the request code first, then the extras, in the same order as startForResult and
	 * openForResult.
	 */
	public static void navigate(Activity activity, String name, int requestCode, Bundle extras) {
		ActivityNavigator.startActivityForResultWithExtras(activity, name, requestCode, extras);
	}

	public static void startForResult(Activity activity, String name, int requestCode, Bundle extras) {
		ActivityNavigator.startActivityForResultWithExtras(activity, name, requestCode, extras);
	}

	public static void openForResult(Activity activity, String name, int requestCode, Bundle extras) {
		ActivityNavigator.startActivityForResultWithExtras(activity, name, requestCode, extras);
	}
}
