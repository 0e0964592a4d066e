/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.state.SdkState;

/**
 * The cached login record (key id, pass id, number, sequence...) that lets a later login reuse
 * the negotiated key. Kept as JSON under "ksinfo" in the SDK's preferences.
 */
public class i {

    private static final String KEY = "ksinfo";
    /** A record older than this is updated before it is reused. */
    private static final long UPDATE_AFTER_MS = 30L * 24 * 60 * 60 * 1000;

    private final Context context;

    public i(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The record, or null when there is none. */
    public JSONObject a() {
        String text = y.b(context, KEY, "");
        if (text.length() == 0) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** One field of the record; "" when absent. */
    public String a(String name) {
        JSONObject record = a();
        return record == null ? "" : record.optString(name, "");
    }

    /** Sets one field of the record. */
    public void a(String name, String value) {
        JSONObject record = a();
        if (record == null) {
            record = new JSONObject();
        }
        put(record, name, value);
        y.a(context, KEY, record.toString());
    }

    /**
     * Writes a new record. The SIM identifiers current at writing are kept as "imsiAll", so a
     * later login can tell whether the SIMs changed.
     */
    public void a(String openId, String passId, String imsi, String securityPhone, String pcid,
                  String authType, String btid, String sqn, String sourceId, String createType,
                  String simId, String accessCode, String operatorType) {
        JSONObject record = new JSONObject();
        put(record, "openId", openId);
        put(record, "passid", passId);
        put(record, "imsi", imsi);
        put(record, "securityphone", securityPhone);
        put(record, "phonemaskcode", securityPhone);
        put(record, "pcid", pcid);
        put(record, "authtype", authType);
        put(record, "btid", btid);
        put(record, "sqn", sqn);
        put(record, "sourceid", sourceId);
        put(record, "createtype", createType);
        put(record, "simid", simId);
        put(record, "accesscode", accessCode);
        put(record, "operatortype", operatorType);
        put(record, "imsiAll", x.a(SdkState.useIccid));
        put(record, "updatetime", String.valueOf(System.currentTimeMillis()));
        y.a(context, KEY, record.toString());
    }

    /** Deletes the record. */
    public void b() {
        y.a(context, KEY, "");
    }

    /** Marks the record as updated now. */
    public void c() {
        if (a() != null) {
            a("updatetime", String.valueOf(System.currentTimeMillis()));
        }
    }

    /** When the record was last updated (milliseconds); 0 without a record. */
    public long d() {
        String time = a("updatetime");
        return time.length() == 0 ? 0 : Long.parseLong(time);
    }

    /** True when a record updated at this time (milliseconds, as text; 0 = none) is due for update. */
    public static boolean d(String timeMillis) {
        long time = Long.parseLong(timeMillis);
        return time > 0 && System.currentTimeMillis() - time > UPDATE_AFTER_MS;
    }

    private static void put(JSONObject record, String name, String value) {
        try {
            record.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
