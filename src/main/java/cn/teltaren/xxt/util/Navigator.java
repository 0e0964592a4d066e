/*
 * Turns a page name into an implicit Intent whose action is the caller's package name, a dot and
 * the name, then starts it, optionally with extras, a request code or a new-task flag. Nearly
 * every public method funnels into start(Context, String, Bundle) or the image overload of open,
 * and both build the Intent through intentFor, so any change to how actions are formed belongs
 * there and in getRoute. The tip methods only show a short Toast and share no state with the
 * launch methods.
 */
package cn.teltaren.xxt.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.io.Serializable;

/**
 * 按页面名启动页面：action 为 "&lt;包名&gt;.&lt;页面名&gt;"（页面名见 {@link PrefKeys}），
 * 清单中要有声明该 action 的页面。方法名不同的几组方法做的是同一件事。
 */
public class Navigator {

	/** 页面的 action，"&lt;包名&gt;.&lt;页面名&gt;" */
	public static StringBuilder getRoute(Activity activity, String name) {
		// Builds the same string as intentFor, but from an Activity and as a StringBuilder so the
		// caller can keep appending; package "a.b" and name "HomeActivity" give
		// "a.b.HomeActivity".
		return new StringBuilder(activity.getPackageName()).append('.').append(name);
	}

	/** 同 {@link #getRoute(Activity, String)} */
	public static StringBuilder buildAction(Activity activity, String name) {
		return getRoute(activity, name);
	}

	// ---------- 启动页面 ----------

	public static void open(Context context, String name) {
		start(context, name, null);
	}

	public static void start(Context context, String name) {
		start(context, name, null);
	}

	public static void startActivity(Context context, String name) {
		start(context, name, null);
	}

	public static void openPage(Context context, String name) {
		start(context, name, null);
	}

	public static void navigateTo(Context context, String name) {
		start(context, name, null);
	}

	public static void launch(Context context, String name) {
		start(context, name, null);
	}

	/** 打开登录页 */
	public static void openLogin(Context context, String name) {
		// Starts whatever page name is passed in; it does not fall back to PrefKeys.LOGIN by
		// itself, so callers must pass the login page name.
		start(context, name, null);
	}

	// ---------- 带参数启动页面 ----------

	public static void start(Context context, String name, Bundle extras) {
		// The Intent carries only an action, so the system resolves it through the manifest; if no
		// page declares that action, startActivity throws ActivityNotFoundException.
		Intent intent = intentFor(context, name);
		// A null Bundle just starts the page without extras, which every name-only method relies
		// on.
		if (extras != null) {
			intent.putExtras(extras);
		}
		context.startActivity(intent);
	}

	public static void open(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void openWithExtras(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void openWithBundle(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void openPageWithBundle(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void startWithBundle(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void startPage(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void navigate(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	public static void launchWithExtras(Context context, String name, Bundle extras) {
		start(context, name, extras);
	}

	/** 带一个字符串参数 */
	public static void openWithExtra(Context context, String name, String key, String value) {
		// Wraps one string in a fresh Bundle; the receiving page must read it back under the same
		// key.
		Bundle extras = new Bundle();
		extras.putString(key, value);
		start(context, name, extras);
	}

	/** 带一个可序列化参数 */
	public static void openActivity(Activity activity, String name, String key, Serializable value) {
		Bundle extras = new Bundle();
		// value goes in as a Serializable, so the receiving page reads it with
		// getSerializableExtra under the same key.
		extras.putSerializable(key, value);
		start(activity, name, extras);
	}

	/**
	 * 图片浏览：带当前序号和图片地址数组，在新任务中打开（如 "image_index"、"image_urls"）。
	 */
	public static void open(Context context, String name, String indexKey, int index, String urlsKey,
			String[] urls) {
		Intent intent = intentFor(context, name);
		// index and urls go straight onto the Intent under caller-chosen keys, so the receiving
		// page must use exactly those keys.
		intent.putExtra(indexKey, index);
		intent.putExtra(urlsKey, urls);
		// setFlags replaces any flags on the Intent with NEW_TASK alone; NEW_TASK is what lets a
		// non-Activity context start a page.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** 同 {@link #open(Context, String, String, int, String, String[])} */
	public static void openWithImages(Context context, String name, String indexKey, int index,
			String urlsKey, String[] urls) {
		open(context, name, indexKey, index, urlsKey, urls);
	}

	/** 同 {@link #open(Context, String, String, int, String, String[])} */
	public static void openImages(Context context, String name, String indexKey, int index,
			String urlsKey, String[] urls) {
		open(context, name, indexKey, index, urlsKey, urls);
	}

	// ---------- 期望返回结果 ----------

	public static void openForResult(Activity activity, String name, int requestCode) {
		// The result comes back to this activity's onActivityResult tagged with requestCode.
		activity.startActivityForResult(intentFor(activity, name), requestCode);
	}

	/** context 为 Activity 时期望返回结果（requestCode），否则只启动页面 */
	public static void open(Context context, String name, int requestCode) {
		// Only an Activity can receive a result, so any other context falls back to a plain start
		// and the requestCode is dropped.
		if (context instanceof Activity) {
			openForResult((Activity) context, name, requestCode);
		} else {
			start(context, name, null);
		}
	}

	// ---------- 提示 ----------

	/** 显示提示文字（如 {@link PrefKeys#NO_PERMISSION_TIP}） */
	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	/** 显示需要登录的提示（{@link PrefKeys#LOGIN_TIP}） */
	public static void showLoginTip(Context context, String tip) {
		showTip(context, tip);
	}

	/** 名为 name 的页面的 Intent（action 见 {@link #getRoute(Activity, String)}） */
	private static Intent intentFor(Context context, String name) {
		// Uses context.getPackageName(), the same prefix getRoute takes from an Activity, so both
		// spellings agree; a name that already starts with a dot or already holds the package
		// comes out with the prefix doubled.
		return new Intent(context.getPackageName() + "." + name);
	}
}
