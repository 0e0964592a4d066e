/*
 * Process-wide static flags and values that AuthHelper reads and writes: app credentials, init
 * state, the SMS traceId, ICCID flags and pending exceptions.
 */
package app.sdk.state;

import android.content.Context;

import java.util.ArrayList;

public class SdkState {

    public static boolean initialized;
    public static boolean inProgress;
    public static String appId;
    public static String appKey;
    public static Context appContext;
    public static boolean logEnabled=true;//log开关
    public static String traceId;
    /**
     * Filled by caught exceptions and emptied into the next login log by buildStackArray.
     */
    public static ArrayList<Throwable> exceptions = new ArrayList<>();
    public static boolean defaultFlag = false;
    public static String emptyText = "";
    public static boolean useIccid=false;
    public static boolean iccidFromOperator=false;


}
