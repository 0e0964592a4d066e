/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.b.b;

import org.json.JSONObject;

/** Answer of a gateway request: result code, description and the response JSON. */
public interface b_2 {

    void a(String code, String desc, JSONObject json);
}
