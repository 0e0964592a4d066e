/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;

/** SIM check before a gateway number query. */
public class h {

    public h(Context context) {
    }

    /** True when the IMSI (or ICCID) belongs to a known operator. */
    public boolean d(String imsi) {
        return x.a(imsi) != 0;
    }
}
