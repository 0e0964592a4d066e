/*
 * Answers account-state questions using two sentinel values: the guest userId, and the accountId
 * of an account not yet in a class. isLoggedIn reads the current role from BaseApplication. The
 * intercept methods compare a given userId and, for a guest, open the login page as a side effect.
 */
package app.core.lib.common.account;

import android.content.Context;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import cn.teltaren.xxt.ui.BaseApplication;

/**
 * 账号状态判断。
 * 游客（未登录）的角色 userId 为 112；未加入班级的账号 accountId 为 -1。
 */
public class AccountUtil {

    /** 游客角色的 userId */
    private static final int GUEST_USER_ID = 112;

    /** 未加入班级时的 accountId */
    private static final long NO_ACCOUNT_ID = -1;

    private AccountUtil() {
    }

    // ==================== 登录状态 ====================

    /** 当前角色是否已登录（不是游客） */
    public static boolean isLoggedIn() {
        return BaseApplication.getRole().getUserId() != GUEST_USER_ID;
    }

    /**
     * 游客拦截：userId 为游客时打开登录页并返回 true，调用方不再继续处理；否则返回 false。
     */
    public static boolean shouldIntercept(Context context, int userId) {
        if (userId == GUEST_USER_ID) {
            // Navigation happens inside the check, so callers must not use this just to test the
            // state: a guest always gets the login page.
            ActivityNavigator.startActivityFromContext(context, ActivityNames.newsLoginActivity);
            return true;
        }
        return false;
    }

    public static boolean shouldInterceptClick(Context context, int userId) {
        // Alias of shouldIntercept, with the same navigation side effect.
        return shouldIntercept(context, userId);
    }

    public static boolean isRestrictedUser(Context context, int userId) {
        return shouldIntercept(context, userId);
    }

    public static boolean isAccountInvalid(Context context, int userId) {
        return shouldIntercept(context, userId);
    }

    // ==================== 班级账号 ====================

    /** 账号是否还未加入班级（accountId 为 -1） */
    public static boolean isUnboundAccount(long accountId) {
        return accountId == NO_ACCOUNT_ID;
    }

    public static boolean isEmpty(long accountId) {
        // Alias of isUnboundAccount: true only for accountId -1.
        return isUnboundAccount(accountId);
    }

    public static boolean isLocalAccount(long accountId) {
        return isUnboundAccount(accountId);
    }

    public static boolean isTeacherAccount(long accountId) {
        return isUnboundAccount(accountId);
    }
}
