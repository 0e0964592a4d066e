/*
 * Starts screens of this app in two ways. By action, a name from ActivityNames is appended to
 * packagePrefix to form an implicit intent, and the starters that take an Activity play the
 * push-left slide animation right after starting. By Class, an explicit intent is built. It also
 * hands a token to another installed app, either resolving the component itself or delegating to
 * IntentHelper.launchComponent and launchPackage; launchWithToken chooses between those two by
 * whether a start class is given. packagePrefix is the only shared state and is fixed once, when
 * the class loads.
 */
package app.navigation;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.FoundCpAppLoginResponse;
import cn.teltaren.xxt.ui.BaseApplication;

import org.json.JSONObject;

public class ActivityNavigator {
    /**
     * Computed at class load from BaseApplication.getAppContext(), which must already return a
     * context by then. With a package "a.b" the prefix is "a.b.", and startActivity(activity,
     * "HomeActivity") asks for the action "a.b.HomeActivity".
     */
    public static final String packagePrefix = BaseApplication.getAppContext().getPackageName() + ".";

    /**
     * 启动指定activity，可携带参数
     *
     * @param activity
     * @param activityName
     * @param extras
     */
    public static void startActivityWithExtras(Activity activity, String activityName, Bundle extras) {
        // Only an activity whose intent-filter declares this exact action can receive it; with
        // none, startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(packagePrefix + activityName);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        // Called after startActivity so the slide applies to the transition just requested.
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 跳转指定activity
     *
     * @param activity
     * @param activityName
     */
    public static void startActivity(Activity activity, String activityName) {
        activity.startActivity(new Intent(packagePrefix + activityName));
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 从Context启动指定activity
     *
     * @param context
     * @param activityName
     */
    public static void startActivityFromContext(Context context, String activityName) {
        // A plain Context has no overridePendingTransition, so this starter plays no slide
        // animation.
        context.startActivity(new Intent(packagePrefix + activityName));
    }

    /** 应用是否已安装 */
    public static boolean isAppInstalled(Context context, String packageName) {
        return IntentHelper.isPackageInstalled(context, packageName);
    }

    /** 是否有页面可打开该 uri */
    public static boolean canOpenUri(Context context, String uri) {
        return IntentHelper.canResolveUri(context, uri);
    }

    /** 按类启动页面，带参数 */
    public static void startActivity(Activity activity, Class<?> activityClass, Bundle bundle) {
        IntentHelper.startActivityWithBundle(activity, activityClass, bundle);
    }

    /**
     * 带登录授权结果（10084 的 accessToken 或 token）启动另一应用：有启动类时按包名与类名，否则按包名。
     */
    public static void launchApp(Context context, int type, String packageName, String start, JSONObject data) {
        // The token is accessToken when present, else token, else the empty string optString
        // returns for a missing key: {"token":"t1"} gives "t1", and
        // {"accessToken":"a","token":"t"} gives "a". data must be non-null.
        launchWithToken(context, packageName, start, data.optString("accessToken", data.optString("token")));
    }

    /** 同 {@link #launchApp(Context, int, String, String, JSONObject)}，授权结果已解析 */
    public static void launchAppWithLogin(Context context, int type, String packageName, String start,
            FoundCpAppLoginResponse response) {
        // A null response sends a null token rather than skipping the launch.
        launchWithToken(context, packageName, start, response == null ? null : response.getAccessToken());
    }

    /** 带令牌启动另一应用的启动类，并带上去处：bizType（如 8 圈子、9 帖子）与其编号 contentId */
    public static void launchApp(Context context, String packageName, String start, int type, String bizType,
            String token, String contentId) {
        Intent intent = new Intent().setClassName(packageName, start).putExtra("platform", "360000")
                .putExtra("token", token).putExtra("bizType", bizType).putExtra("contentId", contentId);
        // When nothing resolves, the call returns without starting anything or telling the user.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            // FLAG_ACTIVITY_NEW_TASK lets this start from a Context that is not an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** 带令牌启动另一应用的启动类（包名 packageName，类名 start）；code 为平台码 */
    public static void launchApp(Context context, String packageName, String start, String token, String code) {
        // launchComponent takes platform before token, so code becomes the "platform" extra and
        // token the "token" extra.
        IntentHelper.launchComponent(context, packageName, start, code, token);
    }

    /** 同上，并打开其中的圈子 circleId；from 为来源页面 */
    public static void launchAppForCircle(Context context, String packageName, String start, int from, String token,
            String circleId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, start));
        intent.putExtra("from", from);
        intent.putExtra("token", token);
        intent.putExtra("circleId", circleId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Same silent no-op as the other launchApp when the component does not resolve.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    private static void launchWithToken(Context context, String packageName, String start, String token) {
        // An empty or null start opens the package's default launch entry. Otherwise the named
        // class is started with the fixed "360000" platform value.
        if (TextUtils.isEmpty(start)) {
            IntentHelper.launchPackage(context, packageName, token);
        } else {
            IntentHelper.launchComponent(context, packageName, start, "360000", token);
        }
    }

    /**
     * 跳转Activity并期望返回值，带切换动画
     *
     * @param activity
     * @param activityName
     * @param resultCode
     */
    public static void startActivityForResult(Activity activity, String activityName, int resultCode) {
        // resultCode is passed as the request code that comes back to the caller's
        // onActivityResult.
        activity.startActivityForResult(new Intent(packagePrefix + activityName), resultCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 跳转Activity，可携带参数
     *
     * @param activity
     * @param activityName
     * @param requestCode
     * @param extras       要携带的参数
     */
    public static void startActivityForResultWithExtras(Activity activity, String activityName, int requestCode, Bundle extras) {
        Intent intent = new Intent(packagePrefix + activityName);
        // Extras are added without a null check, so callers pass a Bundle; pickClassPictures in
        // IntentHelper always does.
        intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * 以新任务启动指定Activity，携带一个int参数和一个字符串数组参数
     *
     * @param activity
     * @param activityName
     * @param extrasIntKey
     * @param extrasIntValue
     * @param extrasArrKey
     * @param extrasArrValue
     */
    public static void startActivityWithExtrasAndFlags(Activity activity, String activityName, String extrasIntKey, int extrasIntValue, String extrasArrKey, String[] extrasArrValue) {
        Intent intent = new Intent(packagePrefix + activityName);
        intent.putExtra(extrasIntKey, extrasIntValue);
        intent.putExtra(extrasArrKey, extrasArrValue);
        // setFlags replaces any earlier flags with FLAG_ACTIVITY_NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /** 按类启动页面（不经 action） */
    public static void startActivity(Context context, Class<?> activityClass) {
        context.startActivity(new Intent(context, activityClass));
    }

    /** 同 {@link #startActivity(Context, Class)} */
    public static void open(Activity activity, Class<?> activityClass) {
        // Activity is a Context, so this resolves to startActivity(Context, Class) and plays no
        // slide animation.
        startActivity(activity, activityClass);
    }

    /** 按类启动页面并期望返回结果，extras 可为 null */
    public static void startForResult(Activity activity, Class<?> activityClass, int requestCode, Bundle extras) {
        Intent intent = new Intent(activity, activityClass);
        // extras may be null; the step is then skipped and the target starts with no extras.
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
