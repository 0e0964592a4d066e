/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

/** Timestamps of the login log. */
public class c_2 {

    /** Current time in milliseconds, as a decimal string. */
    public static String a() {
        return String.valueOf(System.currentTimeMillis());
    }
}
