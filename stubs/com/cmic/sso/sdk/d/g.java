/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;

import org.json.JSONObject;

import java.util.Arrays;

import app.sdk.state.SdkState;

/**
 * Switches sent by the gateway's configuration request, kept in memory: lists (comma-separated)
 * of SDK versions, app ids or operator names (CM, CU, CT) for which a service is closed. Until a
 * configuration arrives every switch is open.
 */
public class g {

    /** The SDK version the lists name (AuthHelper.SDK_VERSION). */
    private static final String SDK_VERSION = "quick_login_android_5.4.9.1";
    /** A fetched configuration is kept this long before it is asked for again. */
    private static final long VALID_MS = 24 * 60 * 60 * 1000L;

    private static g instance;
    private JSONObject config = new JSONObject();
    private long fetchedAt;

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g();
        }
        return instance;
    }

    /** True while the last configuration is recent enough that no new fetch is needed. */
    public synchronized boolean a() {
        return fetchedAt != 0 && System.currentTimeMillis() - fetchedAt < VALID_MS;
    }

    /** Operator type the configuration was fetched for; -1 when none. */
    public synchronized int b() {
        return config.optInt("operatortype", -1);
    }

    /** True when the configuration closes the login log upload. */
    public synchronized boolean c() {
        return "1".equals(config.optString("CLOSE_LOGS"));
    }

    public synchronized void a(JSONObject json) {
        config = json;
        fetchedAt = System.currentTimeMillis();
    }

    /** True when the list under the key names this SDK version. */
    public synchronized boolean a(String key) {
        return listed(key, SDK_VERSION);
    }

    /** True when the list under the key names this app's id. */
    public synchronized boolean b(String key) {
        return listed(key, SdkState.appId);
    }

    /** True when gateway login is closed for the operator. */
    public synchronized boolean f(String operatorName) {
        return listed("CLOSE_IPLOGIN_OPERATOR_LIST", operatorName);
    }

    /** True when SMS login is closed for the operator. */
    public synchronized boolean g(String operatorName) {
        return listed("CLOSE_SMS_OPERATOR_LIST", operatorName);
    }

    private boolean listed(String key, String value) {
        String list = config.optString(key, "");
        return list.length() > 0 && Arrays.asList(list.split(",")).contains(value);
    }
}
