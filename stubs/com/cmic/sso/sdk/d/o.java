/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Key negotiation and token building. The Ks is an HMAC-SHA256 over the server nonce keyed with
 * the client secret; a token is the pass id the gateway signed for the number, then "." and an
 * HMAC-SHA256 of its fields keyed with the Ks. (The carrier's own derivation is not known here;
 * the app's server reads the number from the pass id through the gateway's check,
 * com.cmic.sso.sdk.b.b.a_2.numberOf.)
 */
public class o {

    private static o instance;
    private final Context context;

    private o(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized o a(Context context) {
        if (instance == null) {
            instance = new o(context);
        }
        return instance;
    }

    /** Gateway Ks from the client nonce, a label (e.g. "WP_GBA_Ks") and the server nonce. */
    public boolean a(String cnonce, String label, String nonce) {
        if (nonce == null || nonce.length() == 0) {
            return false;
        }
        u.store(context, hmac(cnonce, label + nonce));
        return true;
    }

    /** SMS Ks from the SMS key, the server nonce and the client nonce. */
    public boolean b(String smsKey, String nonce, String cnonce) {
        if (nonce == null || nonce.length() == 0) {
            return false;
        }
        u.store(context, hmac(smsKey, nonce + cnonce));
        return true;
    }

    /** Token over the fields, or "" when no Ks is stored. */
    public String a(String btid, String sqn, String sourceId, String traceId, String accessCode,
                    String operatorType, String passId, String authType) {
        String ks = u.a(context);
        if (ks.length() == 0) {
            return "";
        }
        return passId + "." + hmac(ks, btid + "|" + sqn + "|" + sourceId + "|" + traceId + "|"
                + accessCode + "|" + operatorType + "|" + passId + "|" + authType);
    }

    private static String hmac(String key, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(String.valueOf(key).getBytes("UTF-8"), "HmacSHA256"));
            return k.hex(mac.doFinal(data.getBytes("UTF-8")));
        } catch (NoSuchAlgorithmException | InvalidKeyException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
