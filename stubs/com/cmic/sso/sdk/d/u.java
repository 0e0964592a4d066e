/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;

/**
 * The negotiated middleware key (Ks), kept in the SDK's preferences, and the age check of the
 * pre-fetched number.
 */
public class u {

    private static final String FILE = "ssoks";
    private static final String KEY_KS = "ks";
    /** A pre-fetched number script is used for this long. */
    private static final long PRE_FETCH_VALID_MS = 2 * 60 * 1000L;

    /** The stored Ks, or "" when none has been negotiated. */
    public static String a(Context context) {
        return y.b(context, FILE, KEY_KS, "");
    }

    static void store(Context context, String ks) {
        y.a(context, FILE, KEY_KS, ks);
    }

    /** Removes the stored Ks; commit = true writes it out before returning. */
    public static void a(Context context, boolean commit) {
        if (commit) {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(KEY_KS).commit();
        } else {
            context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().remove(KEY_KS).apply();
        }
    }

    /** True when the time (milliseconds, as text) is older than the pre-fetch validity. */
    public static boolean a(String timeMillis) {
        return System.currentTimeMillis() - Long.parseLong(timeMillis) > PRE_FETCH_VALID_MS;
    }
}
