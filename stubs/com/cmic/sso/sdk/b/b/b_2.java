/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. No carrier gateway
 * is reachable here: every gateway request answers with a failure code.
 */
package com.cmic.sso.sdk.b.b;

import org.json.JSONObject;

/** Answer of a gateway request: result code, description and the response JSON. */
public interface b_2 {

    void a(String code, String desc, JSONObject json);
}
