/*
 * Static checks on the active network. isNetworkConnected returns false for a null context or a
 * missing connectivity service before it tests the active network info, and the other two methods
 * build on it.
 */
package com.app.base.text.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * 当前是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Alias that gives the same result as isNetworkConnected.
     */
    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    /**
     * 当前连接的是否为 WiFi
     */
    public static boolean isNetworkAvailableByWifi(Context context) {
        if (!isNetworkConnected(context)) {
            return false;
        }
        // The active network is looked up a second time here; the connected check above is what
        // lets the code call getType() on it. Only TYPE_WIFI returns true, so mobile and every
        // other type give false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        return info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
