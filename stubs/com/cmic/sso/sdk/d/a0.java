/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** The app's own description for the login log. */
public class a0 {

    /** Package name and version name, e.g. "cn.teltaren.xxt|5.0.1". */
    public static String a(Context context) {
        String version = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return context.getPackageName() + "|" + version;
    }

    /** The app's label. */
    public static String b(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
