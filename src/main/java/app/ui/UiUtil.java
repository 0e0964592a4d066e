/*
 * Collects static UI helpers shared across screens. Most methods pass straight through to UIUtil,
 * ToastUtil or ImageLoader2, and the rest read and write SPreferenceUtil stores. An avatar either
 * loads an image URL or shows a short text name on a random colour. isNewDay and recordDailyVisit
 * share one key that holds today's date string, so callers check first and record afterwards.
 * logout clears session state step by step before it may open the login page.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;

import core.app.base.ui.captcha.CaptchaManager;
import app.common.ChatConstants;
import app.image.ImageLoader2;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.text.time.TimeUtils;
import app.text2.TextHelper;
import app.ui.dialog.DialogHelper;
import app.ui.dialog.ToastUtil;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.ssp.util.StringUtil;
import cn.teltaren.ssp.util.encryption.CipherUtil;
import cn.teltaren.ssp.xxtUitl.ui.UIUtil;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.ui.BaseActivity;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.CircleImageView;
import cn.teltaren.xxt.xmppcore.ServiceManager;
import common.app.base.util.json.JsonParser;

/**
 * 界面相关的公共操作：接口返回预处理、头像显示、每日一次的检查、退出登录、常用提示框等。
 * 与 {@link UIUtil} 相同的功能直接调用 UIUtil。
 */
public class UiUtil {

    /** 相册照片的评论数，在照片详情与评论页之间共用 */
    public static int sharedCounter = 0;

    /** 存储 0 中当前角色与角色列表的键 */
    private static final String KEY_CURRENT_ROLE = "CURRENT_ROLE";
    /**
     * Key of the serialized role list: updateAvatarThumb patches matching entries in it, and
     * logout sets it to null together with KEY_CURRENT_ROLE.
     */
    private static final String KEY_ROLE_ITEMS = "ROLE_ITEMS";
    /** 存储 0 中记住的密码（加密） */
    private static final String KEY_USER_PWD = "USER_PWD";

    /** 班级群的群类型 */
    private static final int GROUP_TYPE_CLASS = 20;

    private UiUtil() {
    }

    // ==================== 接口与广播 ====================

    /** 接口返回的预处理：延时提示 contentMsg，session 超时（state 4）时重新登录 */
    public static void handleResponseDelayed(Context context, JSONObject response) {
        UIUtil.httpResponsePrevHandle(context, response);
    }

    /** 显示接口返回中的 msg */
    public static void showErrorMessage(Context context, JSONObject response) {
        // optString gives an empty string when msg is absent, so a response without msg shows no
        // toast.
        String msg = response.optString("msg");
        if (!TextUtils.isEmpty(msg)) {
            ToastUtil.showToast(context, msg);
        }
    }

    public static void showToast(Context context, String text) {
        UIUtil.showToast(context, text);
    }

    public static LocalBroadcastManager getBroadcastManager(Context context) {
        return UIUtil.getLocalBroadcastManager(context);
    }

    /** 通知消息列表刷新会话 */
    public static void sendSessionUpdateBroadcast(Context context) {
        getBroadcastManager(context).sendBroadcast(new Intent(ChatConstants.ACTION_UPDATE_SESSION));
    }

    // ==================== 地址判断 ====================

    /** 是否是 http/https/ftp 地址 */
    public static boolean isHttpUrl(String url) {
        return UIUtil.isUrl(url);
    }

    /**
     * Always returns the same result as isHttpUrl, since both call UIUtil.isUrl; no file-type
     * check is made here.
     */
    public static boolean isImageUrl(String url) {
        return UIUtil.isUrl(url);
    }

    // ==================== 视图 ====================

    /** 空数据页：图片加文字 */
    public static View createEmptyView(Context context, int imageRes, String text) {
        // Inflating with a null root drops the layout parameters declared on the XML root, so the
        // container the caller adds this view to decides its size.
        View view = LayoutInflater.from(context).inflate(R.layout.empty_data_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.empty_data_imageview);
        TextView textView = (TextView) view.findViewById(R.id.empty_data_textview);
        imageView.setImageResource(imageRes);
        textView.setText(text);
        return view;
    }

    /** 按全部子项计算 ListView 高度（ListView 嵌在 ScrollView 中时使用） */
    public static void fixListViewHeight(ListView listView) {
        UIUtil.setListViewHeightBasedOnChildren(listView);
    }

    /** 截取当前页面 */
    public static Bitmap captureScreen(Activity activity) {
        View view = activity.getWindow().getDecorView();
        // getWidth and getHeight are zero before the decor view is laid out, and
        // Bitmap.createBitmap throws IllegalArgumentException for a zero size, so call this only
        // after layout. Each call allocates a new full-window ARGB_8888 bitmap at four bytes per
        // pixel; 1080 by 1920 comes to about 8 MB, and the caller owns it.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    // ==================== 头像 ====================

    /**
     * 显示头像：有图片地址时加载图片，否则在 nameView 上显示名字（去掉“家长”“老师”后缀，
     * 汉字取最后两个字，其他取第一个字符），背景为随机颜色。
     *
     * @param hideImageGone 显示名字时图片设为 GONE（true）还是 INVISIBLE（false）
     */
    public static void loadAvatar(Context context, String name, String url, TextView nameView,
            ImageView imageView, boolean hideImageGone) {
        loadAvatarWithMode(context, name, url, nameView, imageView, hideImageGone, false);
    }

    public static void showAvatar(Context context, String name, String url, TextView nameView,
            ImageView imageView, boolean hideImageGone) {
        loadAvatar(context, name, url, nameView, imageView, hideImageGone);
    }

    /** 同 {@link #loadAvatar}，图片裁成圆形 */
    public static void loadCircleAvatar(Context context, String name, String url, TextView nameView,
            ImageView imageView, boolean hideImageGone) {
        loadAvatarWithMode(context, name, url, nameView, imageView, hideImageGone, true);
    }

    /** circle 为 true 时同 {@link #loadCircleAvatar}，否则同 {@link #loadAvatar} */
    public static void loadAvatarWithMode(Context context, String name, String url, TextView nameView,
            ImageView imageView, boolean hideImageGone, boolean circle) {
        // Any value UIUtil.isUrl rejects falls through to the text avatar. When an image is loaded
        // the name view is hidden, so the two never show together.
        if (isHttpUrl(url)) {
            nameView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            if (circle) {
                ImageLoader2.loadCircleAvatar(context, url, imageView);
            } else {
                ImageLoader2.loadAvatar(context, url, imageView);
            }
        } else {
            showNameAvatar(name, nameView, imageView, hideImageGone);
        }
    }

    /** 用指定颜色显示名字头像，见 {@link UIUtil#setMineAvatorTextView} */
    public static void showCircleAvatarPlaceholder(String name, TextView nameView,
            CircleImageView imageView, boolean hideImageGone, String color) {
        UIUtil.setMineAvatorTextView(name, nameView, imageView, hideImageGone, color);
    }

    public static void showNameAvatar(String name, TextView nameView, ImageView imageView,
            boolean hideImageGone) {
        // GONE removes the image from layout so neighbouring views close up. INVISIBLE keeps its
        // space, so the row's layout stays the same.
        imageView.setVisibility(hideImageGone ? View.GONE : View.INVISIBLE);
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(getAvatarName(name));
        // mutate gives this view its own drawable state; without it, setting the colour could also
        // recolour other views built from the same background resource. A background that is not a
        // GradientDrawable keeps its colour. Every call picks a new random colour, so rebinding
        // the same name changes its background.
        Drawable background = nameView.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background.mutate()).setColor(
                    Color.parseColor(CaptchaManager.getInstance().randomHexColor()));
        }
    }

    /** 头像上显示的名字，规则同 UIUtil.setAvatorTextView */
    private static String getAvatarName(String name) {
        // An empty name shows 无. For names longer than two characters, replace removes every
        // occurrence of 家长 or 老师 once the name ends with one of them, and the first remaining
        // character decides the script. For 王老师 the result is 王 (Chinese, length 1, so kept
        // whole). For 数学组 it is 学组, the last two characters. For abc it is a, the first character.
        if (StringUtil.isEmpty(name)) {
            return "无";
        }
        String first = name;
        if (name.length() > 2) {
            if (name.endsWith("家长")) {
                name = name.replace("家长", "");
            } else if (name.endsWith("老师")) {
                name = name.replace("老师", "");
            }
            // A name made only of the removed words, such as 家长家长, becomes empty here and would
            // otherwise fail substring(0, 1).
            if (name.length() == 0) {
                return "无";
            }
            first = name.substring(0, 1);
        }
        if (StringUtil.isChineseChar(first)) {
            return name.length() > 2 ? name.substring(name.length() - 2) : name;
        }
        return name.substring(0, 1);
    }

    /** 更新当前角色的头像并保存（当前角色与角色列表） */
    public static void updateAvatarThumb(Context context, String avatarThumb) {
        // Updates the in-memory role first and saves it as the current role. The stored list is
        // then read, every entry whose userId and userType both match is patched, and the whole
        // list is written back. When no list is stored, only the current role is saved.
        Role role = BaseApplication.getRole();
        role.setAvatarThumb(avatarThumb);
        SPreferenceUtil sp = SPreferenceUtil.getInstance(context, 0);
        sp.setSerializable(KEY_CURRENT_ROLE, role);
        @SuppressWarnings("unchecked")
        List<Role> roles = (List<Role>) sp.getListSharePreferences(KEY_ROLE_ITEMS);
        if (roles != null) {
            for (Role item : roles) {
                if (item.getUserId() == role.getUserId() && item.getUserType() == role.getUserType()) {
                    item.setAvatarThumb(avatarThumb);
                }
            }
            sp.setListSharePreferences(KEY_ROLE_ITEMS, roles);
        }
    }

    public static void updateRoleFile(Context context, String avatarThumb) {
        updateAvatarThumb(context, avatarThumb);
    }

    // ==================== 每日一次 ====================

    private static String today() {
        // Built from the device clock in TimeUtils.DATE_PATTERN, so changing the clock or time
        // zone changes what counts as a new day.
        return TimeUtils.formatMillis(System.currentTimeMillis(), TimeUtils.DATE_PATTERN);
    }

    /** 存储 store 中 key 记录的日期（yyyy-MM-dd）是否不是今天 */
    public static boolean isNewDay(Context context, int store, String key) {
        // A missing key reads as the empty string, which never equals a formatted date, so the
        // very first check returns true.
        return !today().equals(SPreferenceUtil.getInstance(context, store).getString(key, ""));
    }

    /** 在存储 store 中把 key 记为今天；dataKey 不为空时同时保存 data */
    public static void recordDailyVisit(Context context, int store, String key, String dataKey,
            String data) {
        SPreferenceUtil sp = SPreferenceUtil.getInstance(context, store);
        // After this call isNewDay stays false for this key until the date string changes. An
        // empty or null dataKey writes only the date.
        sp.setString(key, today());
        if (!TextUtils.isEmpty(dataKey)) {
            sp.setString(dataKey, data);
        }
    }

    // ==================== 账号 ====================

    /** 登录返回的 items（角色 JSON 数组）转角色列表 */
    public static List<Role> decodeRoleItems(String items) {
        return JsonParser.parseArray(items, Role.class);
    }

    /**
     * 弱密码判断：记住的密码不符合密码规则（8 到 16 位，含字母和数字）或包含手机号时为弱密码。
     * 没有记住密码时返回 false。
     */
    public static boolean checkCredentials(String phone, Context context) {
        // With no stored password there is nothing to judge, so the method returns false.
        String stored = SPreferenceUtil.getInstance(context, 0).getString(KEY_USER_PWD, "");
        if (TextUtils.isEmpty(stored)) {
            return false;
        }
        String pwd;
        try {
            // Any decryption failure is logged and treated as not weak.
            pwd = CipherUtil.crypt(stored, ShareData.HAHAHA, Cipher.DECRYPT_MODE);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (TextUtils.isEmpty(pwd)) {
            return false;
        }
        // True when the password fails TextHelper.PASSWORD_PATTERN or contains the phone. An empty
        // phone skips the second test, since every string contains the empty string. Example:
        // phone 12345 with password abcd12345xyz gives true even when the pattern matches.
        return !TextHelper.matchesPattern(TextHelper.PASSWORD_PATTERN, pwd)
                || (!TextUtils.isEmpty(phone) && pwd.contains(phone));
    }

    /**
     * 退出登录：停止消息推送服务，关闭当前用户的数据库，清除当前角色、会话、群组缓存与网页 cookie，
     * 关闭其他页面。toLogin 为 true 时关闭本页并打开登录页，否则留在本页。
     */
    public static void logout(Activity activity, boolean toLogin) {
        ServiceManager.getInstance(activity).stopService();
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(activity);
        // DatabaseHelper.getInstance can yield null here, so the close call is guarded.
        if (databaseHelper != null) {
            databaseHelper.exitDb();
        }
        ShareData.getInstance().cleanGroup();
        SPreferenceUtil sp = SPreferenceUtil.getInstance(activity, 0);
        // Both the current role and the role list in store 0 are set to null, together with the
        // in-memory role and session, so the next login starts without the previous account's
        // data.
        sp.setSerializable(KEY_CURRENT_ROLE, null);
        sp.setListSharePreferences(KEY_ROLE_ITEMS, null);
        BaseApplication.setRole(null);
        BaseApplication.setSession(null);
        SPreferenceUtil.setRoleSP2Null();
        // With a null callback there is no notice when removal finishes; WebView's
        // removeAllCookies runs asynchronously.
        CookieManager.getInstance().removeAllCookies(null);

        // Loops over a copy of BaseActivity.sAllActivitys, so the loop does not depend on that
        // shared list while activities finish. The caller is skipped so that it can still start
        // the login page.
        for (Activity other : new ArrayList<Activity>(BaseActivity.sAllActivitys)) {
            if (other != activity) {
                other.finish();
            }
        }
        XXTBaseActivity.exit();
        if (toLogin) {
            ActivityNavigator.startActivity(activity, ActivityNames.newsLoginActivity);
            activity.finish();
        }
    }

    /**
     * 班级群 id：在通讯录的班级群中按班级名查找；家长只有一个班级群，找不到同名时取该群。
     * 没有时返回空串。
     */
    public static String getGroupId(Context context, int userType, String className) {
        List<ContactsGroups> groups = null;
        try {
            // A failed query is logged and handled like no groups, which returns the empty string.
            groups = ContactsDBHelper.getInstance(context).queryGroups(GROUP_TYPE_CLASS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (groups == null || groups.isEmpty()) {
            return "";
        }
        for (ContactsGroups group : groups) {
            // An exact, case-sensitive name match wins, and a null className never matches.
            // Example: with groups 一班 (id 7) and 二班 (id 9), className 二班 returns 9.
            if (className != null && className.equals(group.getName())) {
                return String.valueOf(group.getId());
            }
        }
        // With no match, userType 1 gets the empty string and any other type gets the first
        // group's id. With the groups above, className 三班 and a parent type, the result is 7.
        if (userType != 1) {
            return String.valueOf(groups.get(0).getId());
        }
        return "";
    }

    // ==================== 提示框 ====================

    /** 未加入班级时的提示框：申请加入班级 */
    public static void showActivateDialog(final Activity activity) {
        // The -1 passed to the dialog goes with the from_type -1 extra below. The dialog is
        // dismissed before navigating so it does not stay open behind the join page.
        DialogHelper.showJoinClassStateDialog(activity, -1,
                activity.getString(R.string.title_join_class),
                activity.getString(R.string.tip_join_class),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogHelper.dismissCurrent();
                        Bundle bundle = new Bundle();
                        bundle.putInt("from_type", -1);
                        ActivityNavigator.startActivityWithExtras(activity,
                                ActivityNames.joinClassActivity, bundle);
                    }
                });
    }

    /** 应用未开通时的提示 */
    public static void showOpenCpTip(Activity activity, String name) {
        DialogHelper.showOkDialog(activity, "", "学校暂未开通“" + name + "”，开通后即可使用", "知道了",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }
}
