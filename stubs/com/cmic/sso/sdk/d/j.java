/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.os.Bundle;

/** Hook check before a login. */
public class j {

    /** 1 when a hooking framework (Xposed) is loaded in the process, else 0. */
    public static int a(Context context, Bundle bundle) {
        try {
            ClassLoader.getSystemClassLoader().loadClass("de.robv.android.xposed.XposedBridge");
            q.a("HookCheck", "Xposed found", bundle);
            return 1;
        } catch (ClassNotFoundException e) {
            return 0;
        }
    }
}
