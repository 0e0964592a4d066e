/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's stored values: a default preferences file, and named files for the forms that take a
 * file name. a(...) writes, b(...) reads with a default.
 */
public class y {

    private static final String DEFAULT_FILE = "ssoconfigs";

    private static SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static void a(Context context, String key, String value) {
        prefs(context, DEFAULT_FILE).edit().putString(key, value).apply();
    }

    public static void a(Context context, String key, long value) {
        prefs(context, DEFAULT_FILE).edit().putLong(key, value).apply();
    }

    public static void a(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    /** Clears the default file. */
    public static void a(Context context) {
        prefs(context, DEFAULT_FILE).edit().clear().apply();
    }

    public static String b(Context context, String key, String defValue) {
        return prefs(context, DEFAULT_FILE).getString(key, defValue);
    }

    public static long b(Context context, String key, long defValue) {
        return prefs(context, DEFAULT_FILE).getLong(key, defValue);
    }

    public static String b(Context context, String file, String key, String defValue) {
        return prefs(context, file).getString(key, defValue);
    }
}
