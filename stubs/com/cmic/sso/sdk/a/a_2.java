/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.a;

import android.os.Build;

/** Device description for the login log. */
public class a_2 {

    /** Maker and model, e.g. "Google Pixel 8". */
    public static String b() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
