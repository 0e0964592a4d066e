/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.d;

import android.content.Context;
import android.os.Build;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

/**
 * SIM identity and operator. Operator types: 1 China Mobile, 2 China Unicom, 3 China Telecom,
 * 0 unknown; they are read from an IMSI or MCC+MNC ("46000...") or an ICCID ("898600...").
 */
public class x {

    private static x instance;
    private final Context context;

    private x(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized x a(Context context) {
        if (instance == null) {
            instance = new x(context);
        }
        return instance;
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** IMSI of the default SIM, "" when it cannot be read (see com.cmic.sso.sdk.a.b_2). */
    public String a() {
        com.cmic.sso.sdk.a.b_2.b().a(context, t.a(context, "android.permission.READ_PHONE_STATE"));
        return com.cmic.sso.sdk.a.b_2.b().a().c();
    }

    /** Name of the SIM's operator, e.g. "CMCC". */
    public String b() {
        return telephony().getSimOperatorName();
    }

    /** Operator type of the default SIM. */
    public int c() {
        return a(telephony().getSimOperator());
    }

    /** Operator type of the network the phone is registered on. */
    public int d() {
        return a(telephony().getNetworkOperator());
    }

    /** ICCID of SIM 1 (else SIM 2) as last read; "" when unreadable. */
    public static String e() {
        com.cmic.sso.sdk.a.b_2.b_3 info = com.cmic.sso.sdk.a.b_2.b().a();
        return info.a().length() > 0 ? info.a() : info.b();
    }

    /** The ICCIDs (iccid = true) or IMSIs of both slots, joined. */
    public static String a(boolean iccid) {
        com.cmic.sso.sdk.a.b_2.b_3 info = com.cmic.sso.sdk.a.b_2.b().a();
        return iccid ? info.a() + info.b() : info.c() + info.d();
    }

    /** ICCID prefix of an operator type, "" for unknown. */
    public static String a(int operatorType) {
        switch (operatorType) {
            case 1:
                return "898600";
            case 2:
                return "898601";
            case 3:
                return "898603";
            default:
                return "";
        }
    }

    /** Operator type of an IMSI, MCC+MNC or ICCID. */
    public static int a(String id) {
        if (id == null) {
            return 0;
        }
        if (id.startsWith("8986") && id.length() >= 6) {
            String code = id.substring(4, 6);
            if ("00".equals(code) || "02".equals(code) || "04".equals(code) || "07".equals(code) || "08".equals(code)) {
                return 1;
            }
            if ("01".equals(code) || "06".equals(code) || "09".equals(code)) {
                return 2;
            }
            if ("03".equals(code) || "11".equals(code)) {
                return 3;
            }
            return 0;
        }
        if (id.length() >= 5) {
            String mccMnc = id.substring(0, 5);
            if ("46000".equals(mccMnc) || "46002".equals(mccMnc) || "46004".equals(mccMnc)
                    || "46007".equals(mccMnc) || "46008".equals(mccMnc)) {
                return 1;
            }
            if ("46001".equals(mccMnc) || "46006".equals(mccMnc) || "46009".equals(mccMnc)) {
                return 2;
            }
            if ("46003".equals(mccMnc) || "46005".equals(mccMnc) || "46011".equals(mccMnc)) {
                return 3;
            }
        }
        return 0;
    }

    /** Operator type of the identifier, or of the default SIM when the identifier tells none. */
    public static int a(Context context, String id) {
        int type = a(id);
        return type != 0 ? type : a(context).c();
    }

    /** Slot of the SIM used for mobile data; -1 when unknown. */
    public static int b(Context context) {
        if (Build.VERSION.SDK_INT >= 29) {
            return SubscriptionManager.getSlotIndex(SubscriptionManager.getDefaultDataSubscriptionId());
        }
        return -1;
    }
}
