/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. No carrier gateway
 * is reachable here: every gateway request answers with a failure code.
 */
package com.cmic.sso.sdk.b.b;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway requests: number query, SMS code, authentication, key update, configuration, SIM
 * quick login and its poll. With no gateway, each answers at once with code 200028 (network
 * request failed).
 */
public class a_2 {

    private static final String CODE_REQUEST_FAILED = "200028";
    private static final String DESC_REQUEST_FAILED = "网络请求出错";

    private static a_2 instance;

    public a_2(Context context) {
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** Number query (取号). */
    public void a(Context context, Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** SMS verification code. */
    public void b(Context context, Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** Authentication with the fetched number or SMS code. */
    public void c(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** Key (KS) update. */
    public void d(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** Configuration fetch. */
    public void a(Bundle bundle, String operatorType, b_2 callback) {
        fail(callback);
    }

    /** SIM quick login. */
    public void a(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** SIM quick login result poll. */
    public void b(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    private static void fail(b_2 callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("resultCode", CODE_REQUEST_FAILED);
            json.put("desc", DESC_REQUEST_FAILED);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        callback.a(CODE_REQUEST_FAILED, DESC_REQUEST_FAILED, json);
    }
}
