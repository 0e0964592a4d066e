/*
 * Stand-in for China Mobile's one-key sign-in SDK (com.cmic.sso.sdk), which no registry serves,
 * under the obfuscated names the app calls; only the members this app calls. The carrier's
 * gateway is played by com.cmic.sso.sdk.b.b.a_2, which answers from the device's SIM.
 */
package com.cmic.sso.sdk.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.cmic.sso.sdk.d.d0;
import com.cmic.sso.sdk.d.x;

/**
 * SIM and network information of the device: b() is the shared instance, a(Context, boolean)
 * reads the SIM slots, a() returns what was read, a(Context) names the network class.
 */
public class b_2 {

    /**
     * What was read of the SIM slots. IMSI and ICCID are only readable below Android 10 with
     * READ_PHONE_STATE; otherwise they are empty. Only the default SIM's operator is read.
     */
    public static class b_3 {
        private String sim1Iccid = "";
        private String sim2Iccid = "";
        private String sim1Imsi = "";
        private String sim2Imsi = "";
        private String sim1Operator = "";
        private String sim2Operator = "";
        private int dataSimId = -1;
        private int simCount;

        public String a() {
            return sim1Iccid;
        }

        public String b() {
            return sim2Iccid;
        }

        public String c() {
            return sim1Imsi;
        }

        public String d() {
            return sim2Imsi;
        }

        /** MCC+MNC of SIM 1, e.g. "46000". */
        public String e() {
            return sim1Operator;
        }

        public String f() {
            return sim2Operator;
        }

        /** Slot of the mobile-data SIM, or -1 when unknown. */
        public int h() {
            return dataSimId;
        }

        /** Number of ready SIM cards. */
        public int k() {
            return simCount;
        }
    }

    private static final b_2 INSTANCE = new b_2();

    private b_3 info = new b_3();

    public static b_2 b() {
        return INSTANCE;
    }

    public b_3 a() {
        return info;
    }

    @SuppressWarnings({"MissingPermission", "HardwareIds"})
    public void a(Context context, boolean hasPhoneStatePermission) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        b_3 read = new b_3();
        if (Build.VERSION.SDK_INT >= 26) {
            for (int slot = 0; slot < tm.getPhoneCount(); slot++) {
                if (tm.getSimState(slot) == TelephonyManager.SIM_STATE_READY) {
                    read.simCount++;
                }
            }
        } else if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            read.simCount = 1;
        }
        read.sim1Operator = tm.getSimOperator() == null ? "" : tm.getSimOperator();
        if (hasPhoneStatePermission && d0.d()) {
            String imsi = tm.getSubscriberId();
            String iccid = tm.getSimSerialNumber();
            read.sim1Imsi = imsi == null ? "" : imsi;
            read.sim1Iccid = iccid == null ? "" : iccid;
        }
        read.dataSimId = x.b(context);
        info = read;
    }

    /** "WIFI", "2G", "3G", "4G", "5G", or "" without a connection. */
    public String a(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            return "";
        }
        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        switch (network.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "3G";
        }
    }
}
