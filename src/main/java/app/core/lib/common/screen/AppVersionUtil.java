/*
 * Static helpers that read app and device facts from the system: package version, configured
 * protocol version, ANDROID_ID-based device codes, screen metrics, keyboard hiding and foreground
 * checks. Nothing is cached; each call queries PackageManager, Settings, DisplayMetrics or
 * ActivityManager again. All the device-code getters return getMachineCode's value, and all the dp
 * helpers round through dip2px.
 */
package app.core.lib.common.screen;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

import app.common.ChatConstants;
import cn.teltaren.ssp.util.KeyboardUtility;
import cn.teltaren.xxt.config.ConfigRead;

/**
 * 应用与设备信息工具类：版本号、接口版本、机器码，屏幕尺寸与 dp 换算，软键盘，前台判断。
 */
public class AppVersionUtil {

    private AppVersionUtil() {
    }

    // ==================== 版本与设备标识 ====================

    /** 应用版本名（versionName），取不到时返回空串 */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be absent from the package info, so callers always get a non-null
            // string.
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 接口协议版本（配置文件中的 protocolVersion） */
    public static String getApiVersion(Context context) {
        return ConfigRead.getInstance(context).getProtocolVersion();
    }

    /**
     * 机器码：设备的 ANDROID_ID；没有时使用固定值 {@link ChatConstants#NO_DEVICE_ID}
     */
    public static String getMachineCode(Context context) {
        String id = null;
        // A null context skips the lookup and yields the fixed NO_DEVICE_ID, as does an empty
        // ANDROID_ID.
        if (context != null) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return TextUtils.isEmpty(id) ? ChatConstants.NO_DEVICE_ID : id;
    }

    /** 设备标识，登录时与 authToken 中的标识比对；与机器码相同 */
    public static String getImei(Context context) {
        return getMachineCode(context);
    }

    /** 登录请求携带的设备 token；与机器码相同 */
    public static String getDeviceToken(Context context) {
        return getMachineCode(context);
    }

    public static boolean isHuawei() {
        // Compares the manufacturer string ignoring case, so "huawei" also matches.
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    // ==================== 屏幕 ====================

    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds positive values to the nearest integer. For example, 3
        // dp at density 1.5 is 4.5 + 0.5 = 5.0, so 5 px; the cast alone would give 4.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        // Alias of dip2px, like dpToPx and dipToPx.
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        return dip2px(context, dp);
    }

    /** 屏幕宽度（像素） */
    public static int getScreenWidth(Context context) {
        // Read from the resources' display metrics, which follow the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    /** 屏幕高度（像素） */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // ==================== 软键盘 ====================

    /** 隐藏当前页面的软键盘 */
    public static void hideSoftInput(Activity activity) {
        KeyboardUtility.closeKeyboard(activity);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void checkAppVersion(Activity activity) {
        hideSoftInput(activity);
    }

    public static void checkUpdate(Activity activity) {
        hideSoftInput(activity);
    }

    public static void checkVersion(Activity activity) {
        hideSoftInput(activity);
    }

    /** 隐藏 view（输入框）弹出的软键盘 */
    public static void hideKeyboard(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Either a missing service or a missing view makes this a no-op. The window token ties the
        // hide request to the view's window.
        if (manager != null && view != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    // ==================== 前台判断 ====================

    /** 应用进程当前是否在前台 */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is treated as not in the foreground.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Matches only the process named exactly after the package, so only the main process
            // is checked. A process with a ":name" suffix never matches.
            if (packageName.equals(process.processName)) {
                // Only IMPORTANCE_FOREGROUND counts; an app that is visible but not in front
                // returns false.
                return process.importance
                        == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    /** 栈顶页面是否是 className（完整类名） */
    @SuppressWarnings("deprecation")
    public static boolean isTopActivity(Context context, String className) {
        ActivityManager manager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for the top task only. Since Android 5.0 the system limits this list mostly to the
        // caller's own tasks, so another app on top may not be seen.
        List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return false;
        }
        ComponentName top = tasks.get(0).topActivity;
        // Compares the full class name, so a simple name such as "MainActivity" never matches.
        return top != null && top.getClassName().equals(className);
    }
}
