/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import java.util.UUID;

/** Random identifiers. */
public class d_2 {

    /** Key id sent with a number query. */
    public static String a() {
        return b();
    }

    /** A new random id (32 hex digits), used as trace id and app install id. */
    public static String b() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
