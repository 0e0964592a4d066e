/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.os.Bundle;
import android.util.Log;

import app.sdk.state.SdkState;

/**
 * SDK log: a() errors, b() info, c() debug, printed while debug mode and the init log flag are
 * on. The forms with a Bundle also add the line to the request's "operation_log", which the
 * login log carries for failed requests.
 */
public class q {

    private static boolean debug = true;

    /** Debug mode on or off. */
    public static void a(boolean enabled) {
        debug = enabled;
    }

    public static void a(String tag, String msg) {
        if (on()) {
            Log.e(tag, msg);
        }
    }

    public static void a(String tag, String msg, Bundle bundle) {
        a(tag, msg);
        record(tag, msg, bundle);
    }

    public static void b(String tag, String msg) {
        if (on()) {
            Log.i(tag, msg);
        }
    }

    public static void b(String tag, String msg, Bundle bundle) {
        b(tag, msg);
        record(tag, msg, bundle);
    }

    public static void c(String tag, String msg) {
        if (on()) {
            Log.d(tag, msg);
        }
    }

    public static void c(String tag, String msg, Bundle bundle) {
        c(tag, msg);
        record(tag, msg, bundle);
    }

    private static boolean on() {
        return debug && SdkState.logEnabled;
    }

    private static void record(String tag, String msg, Bundle bundle) {
        bundle.putString("operation_log", bundle.getString("operation_log", "") + tag + ": " + msg + "\n");
    }
}
