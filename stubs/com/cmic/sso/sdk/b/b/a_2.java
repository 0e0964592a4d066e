/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. This class plays
 * the carrier's gateway, which knows the number of the device's SIM (here its line number), and
 * the carrier's token check that the app's server asks.
 */
package com.cmic.sso.sdk.b.b;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.cmic.sso.sdk.d.d_2;
import com.cmic.sso.sdk.d.k;
import com.cmic.sso.sdk.d.v;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway requests: number query, SMS code, authentication, key update, configuration, SIM
 * quick login and its poll. The number query answers the SIM's number (as a number script and
 * masked); authentication answers the key-negotiation values and a pass id that carries the
 * number under the gateway's signature. SMS code, key update and SIM quick login are not offered
 * by this gateway: they answer 200028 (network request failed).
 */
public class a_2 {

    private static final String CODE_REQUEST_FAILED = "200028";
    private static final String DESC_REQUEST_FAILED = "网络请求出错";
    /** The gateway's own signing key (a pass id is "number.signature"). */
    private static final String SIGNING_KEY = "cmic-gateway-stand-in";
    /** This gateway's source id, which a token carries. */
    private static final String SOURCE_ID = "000001";
    /** Lifetime of a negotiated key: 30 days. */
    private static final long KS_LIFETIME_MS = 30L * 24 * 60 * 60 * 1000;

    private static a_2 instance;
    private final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2(context);
        }
        return instance;
    }

    /** Number query (取号): the SIM's number as a number script, masked, and the app's open id. */
    public void a(Context context, Bundle bundle, b_2 callback) {
        // The number is taken from the device's own line number; the real SDK gets it from the
        // carrier's gateway over mobile data, which this stub never contacts.
        String number = simNumber(context);
        if (number.length() < 7) {
            answer(callback, "105002", "移动取号失败", new JSONObject());
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "phonescrip", v.c(context).a(number));
        put(json, "securityphone", number.substring(0, 3) + "****" + number.substring(number.length() - 4));
        put(json, "openId", k.a(bundle.getString("appid") + number));
        put(json, "sourceid", SOURCE_ID);
        answer(callback, "103000", "成功", json);
    }

    /** SMS verification code. */
    public void b(Context context, Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** Authentication with the fetched number script: nonce, BTID, sequence and the pass id. */
    public void c(Bundle bundle, b_2 callback) {
        String script = bundle.getString("phonescrip");
        String number = TextUtils.isEmpty(script) ? "" : v.c(context).c(script);
        if (number.length() == 0) {
            answer(callback, "103902", "凭证校验失败", new JSONObject());
            return;
        }
        JSONObject json = new JSONObject();
        put(json, "nonce", d_2.b());
        put(json, "BTID", d_2.b() + "@" + SOURCE_ID);
        put(json, "expiretime", String.valueOf(System.currentTimeMillis() + KS_LIFETIME_MS));
        put(json, "lifetime", KS_LIFETIME_MS);
        put(json, "sqn", 0);
        put(json, "passid", number + "." + sign(number));
        put(json, "sourceid", SOURCE_ID);
        put(json, "ywphonescrip", script);
        put(json, "openId", k.a(bundle.getString("appid") + number));
        answer(callback, "103000", "成功", json);
    }

    /** Key (KS) update. */
    public void d(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** Configuration fetch: no service is closed. */
    public void a(Bundle bundle, String operatorType, b_2 callback) {
        answer(callback, "103000", "成功", new JSONObject());
    }

    /** SIM quick login. */
    public void a(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /** SIM quick login result poll. */
    public void b(Bundle bundle, b_2 callback) {
        fail(callback);
    }

    /**
     * The carrier's token check, as the app's server asks it: the number whose pass id the token
     * starts with ("number.signature.mac", any case), or null when this gateway did not sign it.
     */
    public static String numberOf(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.");
        if (parts.length < 2 || !sign(parts[0]).equalsIgnoreCase(parts[1])) {
            return null;
        }
        return parts[0];
    }

    /** The SIM's number as the carrier knows it; "" without one. */
    private static String simNumber(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }

    private static String sign(String number) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SIGNING_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return String.format("%064x", new BigInteger(1, mac.doFinal(number.getBytes(StandardCharsets.UTF_8))));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void answer(b_2 callback, String code, String desc, JSONObject json) {
        put(json, "resultCode", code);
        put(json, "desc", desc);
        callback.a(code, desc, json);
    }

    private static void put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void fail(b_2 callback) {
        answer(callback, CODE_REQUEST_FAILED, DESC_REQUEST_FAILED, new JSONObject());
    }
}
