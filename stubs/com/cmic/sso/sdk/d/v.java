/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Transport encoding of values sent to and read from the gateway. The real SDK encrypts them
 * with the carrier's public key, which is not available here; this stand-in Base64-encodes only.
 */
public class v {

    private static v instance;

    private v() {
    }

    public static synchronized v c(Context context) {
        if (instance == null) {
            instance = new v();
        }
        return instance;
    }

    public String a(String text) {
        try {
            return a(text.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public String a(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /** Reads back a value the gateway sent. */
    public String c(String encoded) {
        try {
            return new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
