/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.File;

/** Device and network state. */
public class d0 {

    /** Operator type of the default SIM (see x). */
    public static int a(Context context) {
        return x.a(context).c();
    }

    /** Network type: 0 none, 1 mobile data, 2 Wi-Fi, 3 Wi-Fi with mobile data also on. */
    public static int b(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return 0;
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return c(context) ? 3 : 2;
        }
        return network.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0;
    }

    /** True when mobile data is switched on. */
    public static boolean c(Context context) {
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.isDataEnabled();
    }

    /** System description for the login log, e.g. "Android 15 (API 35)". */
    public static String b() {
        return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
    }

    /** Device state for the login log: "1" when a su binary is present (rooted), else "0". */
    public static String c() {
        return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists() ? "1" : "0";
    }

    /** True below Android 10, where apps may still read the SIM's IMSI and ICCID. */
    public static boolean d() {
        return Build.VERSION.SDK_INT < 29;
    }
}
