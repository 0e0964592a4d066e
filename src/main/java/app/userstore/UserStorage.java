/*
 * Saves and loads the LoginBean by serializing it into SPreferenceUtil store 0 under one fixed
 * key. Passing null to saveLoginBean clears the entry, and loadLoginBean then returns null. The
 * cast on load relies on only LoginBean values being written under this key.
 */
package app.userstore;

import android.content.Context;

import cn.teltaren.xxt.bean.LoginBean;
import cn.teltaren.xxt.preference.SPreferenceUtil;

/**
 * 登录信息的本地存储：LoginBean 序列化保存在应用存储（SPreferenceUtil 存储 0）的 LOGIN_BEAN 键下。
 */
public class UserStorage {

    /** 保存登录信息的键 */
    private static final String KEY_LOGIN_BEAN = "LOGIN_BEAN";

    /**
     * 读取保存的登录信息，没有时返回 null。
     */
    public static LoginBean loadLoginBean(Context context) {
        return (LoginBean) SPreferenceUtil.getInstance(context, 0).getSerializable(KEY_LOGIN_BEAN);
    }

    /**
     * 保存登录信息；null 清除（退出登录）。
     */
    public static void saveLoginBean(Context context, LoginBean loginBean) {
        SPreferenceUtil.getInstance(context, 0).setSerializable(KEY_LOGIN_BEAN, loginBean);
    }
}
