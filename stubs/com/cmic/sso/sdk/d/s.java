/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import java.util.HashMap;
import java.util.Map;

import app.sdk.auth.TokenListener;

/** The listeners of the open requests, by trace id. */
public class s {

    private static final Map<String, TokenListener> LISTENERS = new HashMap<>();

    public static synchronized void a(String traceId, TokenListener listener) {
        LISTENERS.put(traceId, listener);
    }

    /** True when no listener waits under this trace id any more (the request was answered). */
    public static synchronized boolean a(String traceId) {
        return !LISTENERS.containsKey(traceId);
    }

    public static synchronized void b(String traceId) {
        LISTENERS.remove(traceId);
    }

    public static synchronized TokenListener c(String traceId) {
        return LISTENERS.get(traceId);
    }
}
