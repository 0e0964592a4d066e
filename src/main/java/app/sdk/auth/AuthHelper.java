/*
 * Singleton helper that runs login, pre-login, SMS code, SMS login, SIM login and SIM info
 * requests. Each public request method builds a Bundle and runs its work in a block passed to
 * b_2.a. In that block, checkPrerequisites fills the Bundle with credentials, a traceId and device
 * fields, then the method posts a TimeoutTask on the main handler and calls AuthnBusiness. Either
 * the provider's ResultCallback, which removes the pending task, or the TimeoutTask calls
 * handleResult with the same Bundle. handleResult shapes the JSON through ResultBuilder, posts it
 * to the TokenListener on the main thread, and then may build a LoginLog for LogUploader.
 * initWithLogFlag must succeed first; request state is shared through SdkState statics and fields
 * such as authType and the interface timing values.
 */
package app.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.cmic.sso.sdk.d.a0;
import com.cmic.sso.sdk.d.b_2;
import com.cmic.sso.sdk.d.c_2;
import com.cmic.sso.sdk.d.d0;
import com.cmic.sso.sdk.d.d_2;
import com.cmic.sso.sdk.d.g;
import com.cmic.sso.sdk.d.q;
import com.cmic.sso.sdk.d.s;
import com.cmic.sso.sdk.d.t;
import com.cmic.sso.sdk.d.u;
import com.cmic.sso.sdk.d.x;
import com.cmic.sso.sdk.d.y;

import app.sdk.state.SdkState;
import app.sdk.log.LoginLog;
import app.sdk.log.LogUploader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {
    private static final String TAG = "AuthnHelper";
    /**
     * loginType for getSimInfo; token and pre-login requests also store it under getTokenType.
     */
    public static final int TYPE_NONE = 0;

    /**
     * loginType passed to checkPrerequisites by the token, pre-login and both SMS requests.
     */
    public static final int LOGIN_TYPE_TOKEN = 4;

    /**
     * loginType used only by simQuickLogin.
     */
    public static final int LOGIN_TYPE_SIM = 5;

    // SMS 登录鉴权
    private static final String SMS_AUTH_TYPE = "2";
    // 网关预取号 & 登录鉴权
    public static final String MIDDLEWARE_AUTH_TYPE = "3";

    //SIM鉴权
    public static final String SIM_AUTH_TYPE = "5";

    // 其它登录方式
    public static final String AUTH_TYPE_OTHER = "6";

    public static final String SDK_VERSION = "quick_login_android_5.4.9.1";

    /**
     * Null until initWithLogFlag succeeds; request methods reach it only after checkPrerequisites
     * has seen SdkState.initialized.
     */
    private AuthnBusiness tokenProvider;

    private static AuthHelper instance;
    /**
     * Bound to the looper of the context given to the first getInstance call; timeout tasks and
     * listener deliveries run on it.
     */
    private final Handler mainHandler;


    public TokenListener listener;
    /**
     * Shared by getToken and simQuickLogin, which each overwrite it before their request block
     * reads it.
     */
    private String authType;
    /**
     * Delay in milliseconds before a TimeoutTask fires, for every request except simQuickLogin,
     * which uses its own outTime; it is also written into the login log.
     */
    private int timeoutMillis = 8000;
    private Context context;

    /**
     * Set only through setInterfaceInfo and read by TimeoutTask; a start time of 0 means no
     * interface code or elapsed time is appended on timeout.
     */
    private long interfaceStartTime = 0;
    private String interfaceTypes = "";
    private String interfaceElapsedLog = "";
    private String interfaceCodeLog = "";

    /**
     * Keeps the application context rather than the caller's, but the Handler uses the looper of
     * the context as given.
     */
    private AuthHelper(Context context) {
        mainHandler = new Handler(context.getMainLooper());
        this.context = context.getApplicationContext();
        SdkState.appContext = context.getApplicationContext();
    }

    /**
     * Builds the two-key JSON for local input failures; a JSONException is kept in
     * SdkState.exceptions so the next login log reports it.
     */
    private JSONObject buildResult(String resultCode, String resultString) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("resultCode", resultCode);
            obj.put("resultString", resultString);
        } catch (JSONException e) {
            e.printStackTrace();
            SdkState.exceptions.add(e);
        }
        return obj;
    }

    public int getTimeoutMillis(){
        return timeoutMillis;
    }


    /**
     * 获取一键登录实例
     *
     * @param context 建议传入ApplicationContext
     * @return AuthHelper实例
     */
    public static AuthHelper getInstance(Context context) {
        // Double-checked: only the first call constructs the instance, so the context of every
        // later call is ignored.
        if (instance == null) {
            synchronized (AuthHelper.class) {
                if (instance == null) {
                    instance = new AuthHelper(context);

                }
            }
        }
        return instance;
    }

    /**
     * 初始化认证SDK，第一步调用
     *
     * @param appID  开发者申请的appID
     * @param appKey 开发者申请的APPKEY
     */
    public void init2(String appID, String appKey) {
        initWithLogFlag(appID, appKey, true);
    }

    /**
     * 初始化认证SDK，第一步调用
     *
     * @param appID   开发者申请的appID
     * @param appKey  开发者申请的APPKEY
     * @param logFlag logFlag  实时关闭debug 日志接口(true 打印日志，false 不打印)
     **/
    public void initWithLogFlag(String appID, String appKey, boolean logFlag) {
        final Bundle bundle = new Bundle();
        // Null and whitespace-only values both count as empty; for example "  " trims to "" and
        // init stops before any SdkState field changes.
        if (TextUtils.isEmpty(appID == null ? "" : appID.trim())) {
            q.a(TAG, "init failed ：appID is null");
            return;
        }
        if (TextUtils.isEmpty(appKey == null ? "" : appKey.trim())) {
            q.a(TAG, "init failed ：appKey is null");
            return;
        }
        SdkState.appId = appID;
        SdkState.appKey = appKey;
        // checkPrerequisites refuses every request until this is true, and it is set on the same
        // path that creates tokenProvider.
        SdkState.initialized = true;
        SdkState.logEnabled = logFlag;
        //初始化
        tokenProvider = AuthnBusiness.getInstance(this.context);
        b_2.a(new b_2.a_2(context, bundle) {
            @Override
            protected void a() {
                // sp_aid is read under configproperty; when empty, a new value is formed as "%"
                // plus d_2.b() and passed to y.a under the same names, which sendLoginLog reads
                // back for the log.
                String sp_aid = y.b(context, "configproperty", "sp_aid", "");
                if (TextUtils.isEmpty(sp_aid)) {
                    sp_aid = "%" + d_2.b();
                    y.a(context, "configproperty", "sp_aid", sp_aid);
                }
            }
        });

    }

    /**
     * 获取Sim相关信息
     *
     * @param listener token 回调方法
     */
    public void getSimInfo(final TokenListener listener) {
        final Bundle bundle = new Bundle();
        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                q.b(TAG, "getSimInfo start.", bundle);
                // Passing "getSimInfo" as the authType makes checkPrerequisites return true after
                // filling the bundle, skipping its SIM and network rejections.
                if (!checkPrerequisites(listener, "getSimInfo", "getSimInfo", TYPE_NONE, bundle)) {
                    return;
                }
                // The task shares this bundle; if it fires before the provider answers,
                // handleResult reports 200023 under this request's traceId.
                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeoutMillis);
                tokenProvider.getSimInfo(bundle, new ResultCallback() {

                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        // Removing the task first stops it from later calling handleResult a
                        // second time for this request.
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }

                });

            }
        });
    }


    /**
     * 换取登录token
     *
     * @param authType 业务类型 authType 填写（authType：2为SMS 3为中间件 6为其他登录方式）
     * @param listener 回调方法
     */
    public void getToken(final String authType, final TokenListener listener, final boolean middlewareFirst) {
        final Bundle bundle = new Bundle();
        q.b(TAG, "getTokenImp => authType : " + authType + " | MiddleWareFirst : " + middlewareFirst);
        q.b(TAG, "authType : " + authType, bundle);

        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {

                // Normalizes the type so it always contains "3": null or empty becomes "3", "2"
                // becomes "23", "6" becomes "63", and "23" stays as is.
                AuthHelper.this.authType = authType;
                if (TextUtils.isEmpty(AuthHelper.this.authType)) {
                    AuthHelper.this.authType = MIDDLEWARE_AUTH_TYPE;
                } else if (!AuthHelper.this.authType.contains(MIDDLEWARE_AUTH_TYPE)) {
                    AuthHelper.this.authType += MIDDLEWARE_AUTH_TYPE;
                }
                bundle.putBoolean("MiddleWareFirst", middlewareFirst);
                if (!checkPrerequisites(listener, AuthHelper.this.authType, "loginAuthInV2", LOGIN_TYPE_TOKEN, bundle)) {
                    return;
                }
                bundle.putInt("getTokenType", TYPE_NONE);

                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeoutMillis);
                tokenProvider.authLogin(AuthHelper.this.authType, bundle, new ResultCallback() {
                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }
                });
            }
        });
    }

	/**
	 * 一键预登录
	 * 接口说明：网关预取号APP预登录接口
	 */
	public void preLogin(final TokenListener listener, final boolean middlewareFirst) {

		q.b(TAG, "umcLoginPre => MiddleWareFirst : " + middlewareFirst);
        final Bundle bundle = new Bundle();
        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                bundle.putBoolean("MiddleWareFirst", middlewareFirst);
                // requestType preGetMobileV2 is what makes handleResult remap this request's
                // result codes.
                if (!checkPrerequisites(listener, MIDDLEWARE_AUTH_TYPE, "preGetMobileV2", LOGIN_TYPE_TOKEN, bundle)) {
                    return;
                }
                bundle.putInt("getTokenType", TYPE_NONE);

                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeoutMillis);
                tokenProvider.authLogin(MIDDLEWARE_AUTH_TYPE, bundle, new ResultCallback() {
                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }
                });
            }
        });
    }

    /**
     * 获取短信验证码
     *
     * @param phoneNumber 手机号码
     * @param listener    回调方法
     */
    public void sendSms(final String phoneNumber, final TokenListener listener) {
        final Bundle bundle = new Bundle();
        q.b(TAG, "start sendSMS", bundle);
        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                if (!checkPrerequisites(listener, SMS_AUTH_TYPE, "sendSMSV2", LOGIN_TYPE_TOKEN, bundle)) {
                    return;
                }
                // Input checks run after checkPrerequisites because handleResult needs the traceId
                // it put into the bundle; an empty number gives 200014.
                if (TextUtils.isEmpty(phoneNumber)) {
                    q.a(TAG, "Phone number is unlawful", bundle);
                    handleResult("200014", "手机号码格式错误", bundle, buildResult("200014", "手机号码格式错误"), null);
                    return;
                }
                bundle.putString("phonenumber", phoneNumber);


                // Stored so the following loginWithSms, whose requestType is veriSMSV2, reuses
                // this traceId instead of making a new one.
                SdkState.traceId = bundle.getString("traceId");

                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeoutMillis);
                tokenProvider.authLogin(SMS_AUTH_TYPE, bundle, new ResultCallback() {

                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }

                });
            }
        });
    }

    /**
     * 短信方式登录
     *
     * @param phoneNumber 手机号
     * @param authCode    验证码
     * @param listener    回调方法
     */
    public void loginWithSms(final String phoneNumber, final String authCode, final TokenListener listener) {
        final Bundle bundle = new Bundle();
        q.b(TAG, "start getTokenSms", bundle);
        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                if (!checkPrerequisites(listener, SMS_AUTH_TYPE, "veriSMSV2", LOGIN_TYPE_TOKEN, bundle)) {
                    return;
                }
                bundle.putString("account", phoneNumber);
                bundle.putString("passwd", authCode);
                String sourceId = y.b(context, "sourceid", "-1");
                bundle.putString("sourceid", sourceId);

                // The phone number is checked before the code, so when both are empty the result
                // is 200014, not 200015.
                if (TextUtils.isEmpty(phoneNumber)) {
                    q.a(TAG, "Phone number is error", bundle);
                    handleResult("200014", "手机号码格式错误", bundle, buildResult("200014", "手机号码格式错误"), null);
                    return;
                }
                if (TextUtils.isEmpty(authCode)) {
                    q.a(TAG, "Auth code is error", bundle);
                    handleResult("200015", "短信验证码格式错误", bundle, buildResult("200015", "短信验证码格式错误"), null);
                    return;
                }

                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeoutMillis);
                tokenProvider.loginBySmsCode(bundle, new ResultCallback() {
                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }
                });
            }
        });
    }

    /**
     * sim卡登录认证
     *
     * @param outTime     超时时间
     * @param phoneNumber 手机号码
     * @param simPin      非必传
     * @param listener    回调方法
     */
    public void simQuickLogin(int outTime, String phoneNumber, final String simPin, final TokenListener listener) {

        q.b(TAG, "simQuickLogin");
        final Bundle bundle = new Bundle();
        final int timeout = outTime;
        authType = SIM_AUTH_TYPE;
        b_2.a(new b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                // With SIM_AUTH_TYPE, checkPrerequisites lets a device with operator type 0
                // through; only its network check can still reject the request.
                if (!checkPrerequisites(listener, authType, "getTokenSim", LOGIN_TYPE_SIM, bundle)) {
                    return;
                }

                if (TextUtils.isEmpty(phoneNumber)) {
                    q.a(TAG, "Phone number is unlawful");
                    handleResult("200026", "输入参数错误", bundle, buildResult("200026", "输入参数错误"), null);
                    return;
                }

                // The limit is 60000 ms inclusive: 60000 passes, 60001 gives 200026, and the
                // accepted value is the TimeoutTask delay below instead of timeoutMillis.
                if (timeout > 60 * 1000) {
                    q.a(TAG, "Param：OutTime >60 s");
                    handleResult("200026", "输入参数错误", bundle, buildResult("200026", "输入参数错误"), null);
                    return;
                }
                bundle.putString("phonenumber", phoneNumber);
                bundle.putString("account", phoneNumber);
                // A null or empty PIN is sent as "00".
                if (TextUtils.isEmpty(simPin)) {
                    bundle.putString("SIMPIN", "00");
                } else {
                    bundle.putString("SIMPIN", simPin);
                }

                int networkType = d0.b(context);
                // Rewrites networktype and authtype with the values current at this point, over
                // those checkPrerequisites stored.
                bundle.putInt("networktype", networkType);
                bundle.putString("authtype", authType);


                if (networkType == 0) {
                    JSONObject errorMsg = new JSONObject();
                    try {
                        errorMsg.put("resultCode", "200022");
                        errorMsg.put("resultDesc", "网络未连接");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    q.a(TAG, "request failed >>>>>errorMsg : " + errorMsg.toString());
                    handleResult("200022", "网络未连接", bundle, errorMsg, null);
                    return;
                }

                final TimeoutTask task = new TimeoutTask(bundle);
                mainHandler.postDelayed(task, timeout);
                tokenProvider.authLogin(authType, bundle, new ResultCallback() {
                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        mainHandler.removeCallbacks(task);
                        handleResult(resultCode, resultMsg, extra, resultJSON, null);
                    }
                });
            }
        });
    }

    /**
     * 接口说明：设置SDK Debug模式
     *
     * @param set 是否打开debug模式
     */
    public void setDebugMode(boolean set) {
        q.a(set);
    }


    /**
     * 功能说明：清除SDK缓存信息
     */
    public void clearCache() {
        // Any Throwable from these calls is only printed, and the calls after the one that threw
        // are skipped.
        try {
            y.a(context, "ksinfo", "");
            y.a(context);
            u.a(context, true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public void handleResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON, Throwable e) {
        try {
            // extra must be non-null and carry a traceId; a null extra throws here into the outer
            // catch, so no listener is called.
            String traceId = extra.getString("traceId");

            // When s.a(traceId) is true the method stops before listener delivery, the config
            // fetch and logging.
            if (s.a(traceId)) {
                return;
            }

            // The lock keeps the s.c and s.b calls for one traceId together against other
            // handleResult calls on this instance, such as a TimeoutTask racing the provider
            // callback.
            synchronized (this) {
                TokenListener listener = s.c(traceId);
                s.b(traceId);
                // A null listener ends the call inside the lock, so fetchConfigInfo and the login
                // log are skipped as well.
                if (listener == null) {
                    return;
                }
                // Pre-login results are remapped: 103000, 200002 and 200083 to 200085 keep their
                // code, anything else is replaced by network type, e.g. a 200023 timeout becomes
                // 200027 on networktype 2, 200022 on 0 and 200036 on 1; a bundle without
                // networktype reads as 0.
                if ("preGetMobileV2".equals(extra.getString("requestType"))) {

                    q.a(TAG, "resultcode: " + resultCode);
                    if ("103000".equals(resultCode)) {
                        resultJSON = ResultBuilder.build(resultCode, "预取号成功", extra, resultJSON);
                    } else if ("200002".equals(resultCode)) {
                        resultJSON = ResultBuilder.build(resultCode, resultMsg, extra, resultJSON);
                    } else if ("200083".equals(resultCode) || "200084".equals(resultCode) || "200085".equals(resultCode)) {
                        resultJSON = ResultBuilder.build(resultCode, resultMsg, extra, resultJSON);
                    } else if (extra.getInt("networktype") == 2) {
                        //2表示wifi下预取号失败，200022表示当前网络不可用
                        resultJSON = ResultBuilder.build("200027", "Wifi下预取号失败", extra, resultJSON);
                    } else if (extra.getInt("networktype") == 0) {
                        //2表示wifi下预取号失败，200022表示当前网络不可用
                        resultJSON = ResultBuilder.build("200022", "网络未连接", extra, resultJSON);
                    } else {
                        resultJSON = ResultBuilder.build("200036", "预取号失败", extra, resultJSON);
                    }

                } else {
                    resultJSON = ResultBuilder.build(resultCode, resultMsg, extra, resultJSON);
                }
                // Copied into an effectively final local so the Runnable can capture it; the
                // listener is called on the main handler's thread, never on the calling one.
                JSONObject finalResultJSON = resultJSON;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetTokenComplete(finalResultJSON);
                    }
                });
            }
            // Runs outside the lock, after the result has been posted to the listener.
            this.tokenProvider.fetchConfigInfo(extra);

            // The login log is built only when a context exists and g.a(context).c() is false; its
            // callback hands the log JSON to a new LogUploader.
            if (this.context != null && !g.a(context).c()) {
                sendLoginLog(resultCode, extra, e, new ResultCallback() {
                    @Override
                    public void onResult(String resultCode, String resultMsg, Bundle extra, JSONObject resultJSON) {
                        LogUploader logUploader = new LogUploader();
                        logUploader.upload(AuthHelper.this.context, resultJSON, extra);
                    }
                });
            }

        } catch (Throwable throwable) {
            // A Throwable from the lookup, remapping or logging is kept in SdkState.exceptions so
            // buildStackArray adds it to a later log.
            SdkState.exceptions.add(throwable);
            throwable.printStackTrace();
        }

    }

    /**
     * TimeoutTask reads these when it runs, not when it is posted, so a call made while a request
     * is pending changes what that request's timeout records.
     */
    public void setInterfaceInfo(long interfaceStartTime, String interfaceTypes, String interfaceElapsedLog, String interfaceCodeLog) {
        this.interfaceStartTime = interfaceStartTime;
        this.interfaceTypes = interfaceTypes;
        this.interfaceElapsedLog = interfaceElapsedLog;
        this.interfaceCodeLog = interfaceCodeLog;
    }

    /**
     * No range check; requests started afterwards post their TimeoutTask with this delay, and
     * sendLoginLog reports the value current at log time.
     */
    public void setTimeoutMillis(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    private boolean checkPrerequisites(TokenListener listener, String authType, String requestType, int loginType, Bundle bundle) {
        // Both early failures return false without calling handleResult, so the caller's listener
        // receives nothing.
        if (listener == null) {
            q.a(TAG, "TokenListener is null", bundle);
            return false;
        }
        if (!SdkState.initialized) {
            q.a(TAG, "not init successful， pls correctly call method init(Context context, String appId, String appKey) first", bundle);
            return false;
        }

        // A new traceId per request, except that veriSMSV2 reuses the one stored by sendSms, so
        // both SMS steps share a trace.
        String traceId = d_2.b();
        if(!TextUtils.isEmpty(SdkState.traceId) && "veriSMSV2".equals(requestType)){
            traceId = SdkState.traceId;
        }

        bundle.putString("traceId", traceId);
        // Passed with the listener to s.a; handleResult later gives the same traceId to s.c and
        // uses what it returns as the listener.
        s.a(traceId, listener);

        bundle.putString("authtype", authType);
        bundle.putString("requestType", requestType);

        bundle.putString("appkey", SdkState.appKey);
        bundle.putString("appid", SdkState.appId);
        bundle.putString("starttime", c_2.a());

        boolean hsaReadPhoneStatePermission = t.a(context, "android.permission.READ_PHONE_STATE");
        q.a(TAG, "有READ_PHONE_STATE权限？" + hsaReadPhoneStatePermission, bundle);
        // Stored so sendLoginLog can report the permission as "1" or "0".
        bundle.putBoolean("hsaReadPhoneStatePermission", hsaReadPhoneStatePermission);

        com.cmic.sso.sdk.a.b_2.b().a(context, hsaReadPhoneStatePermission);

        bundle.putString("networkClass", com.cmic.sso.sdk.a.b_2.b().a(context));

        bundle.putInt("simCount", com.cmic.sso.sdk.a.b_2.b().a().k());
        String mImsi = x.a(context).a();
        // An IMSI is kept only if it starts with 460 or 8986; one starting with 310, for example,
        // becomes empty, which sends this request down the ICCID path below.
        if (!TextUtils.isEmpty(mImsi) && (!mImsi.startsWith("460") && !mImsi.startsWith("8986"))) {
            mImsi = "";
        }
        int operatorType = x.a(context).c();

        bundle.putString("imsi", mImsi);
        // Stored before the ICCID block, so a change to operatorType there affects the SIM check
        // below but not the bundle's operatortype.
        bundle.putString("operatortype", operatorType + "");
        bundle.putInt("loginType", loginType);

        String iccid = x.e();
        // These static flags are reset on every call, so they describe only the most recent
        // request.
        SdkState.useIccid = false;
        SdkState.iccidFromOperator = false;
        q.b(TAG, "iccid=" + iccid, bundle);

        // With no usable IMSI, if the ICCID is also empty, an operatorType of 0 becomes 1 when
        // d0.c(context) is true and d0.d() is false, and a nonzero type then gets an ICCID from
        // x.a; useIccid and keyIsSimKeyICCID are set even if the ICCID stays empty.
        if (TextUtils.isEmpty(mImsi)) {
            if (TextUtils.isEmpty(iccid)) {
                if (operatorType == 0 && d0.c(context)) {
                    if (!d0.d()) {
                        operatorType = 1;
                    }
                }

                if (operatorType != 0) {
                    iccid = x.a(operatorType);
                    SdkState.iccidFromOperator = true;
                }
            }

            q.b(TAG, "Useiccid=true", bundle);
            bundle.putBoolean("keyIsSimKeyICCID", true);
            SdkState.useIccid = true;
        }
        bundle.putString("iccid", iccid);

        int networkType = d0.b(context);
        bundle.putInt("networktype", networkType);

        // Only getSimInfo passes this value as authType, and it returns here before the SIM and
        // network rejections.
        if ("getSimInfo".equals(authType)) {
            return true;
        }
        // Without an operator type only the exact types "2" and "5" continue, so a getToken type
        // such as "23" gets 200002; these failures go through handleResult with a null JSON, so
        // the listener is told.
        if (operatorType == 0 && !SMS_AUTH_TYPE.equals(authType) && !SIM_AUTH_TYPE.equals(authType)) {
            handleResult("200002", "手机未安装SIM卡", bundle, null, null);
            return false;
        } else if (networkType == 0) {
            handleResult("200022", "网络未连接", bundle, null, null);
            return false;
        }
        return true;
    }

    private void sendLoginLog(String resultCode, Bundle bundle, Throwable e, ResultCallback callback) {
        // The log is filled from the request bundle, SdkState and current device values, then its
        // JSON goes to callback along with the original resultCode.
        LoginLog loginLog = new LoginLog();

        try {
            loginLog.setAppId(SdkState.appId);
            loginLog.setTraceId(bundle.getString("traceId"));
            loginLog.setSdkVersion(SDK_VERSION);
            loginLog.setClientType("Android");
            loginLog.setTimeOut(this.timeoutMillis + "");
            loginLog.setStartTime(bundle.getString("starttime"));
            loginLog.setEndTime(c_2.a());
            // Cost is end minus start as numbers, e.g. start 1000 and end 1250 give "250"; a
            // missing or non-numeric starttime throws here, the catch skips every later setter,
            // and the partly filled log is still sent.
            loginLog.setCostTime((Long.parseLong(c_2.a()) - Long.parseLong((bundle.getString("starttime")))) + "");
            loginLog.setRequestType(bundle.getString("requestType", ""));
            loginLog.setResultCode(resultCode);
            loginLog.setInterfaceType(bundle.getString("interfaceType", ""));
            loginLog.setInterfaceCode(bundle.getString("interfaceCode", ""));
            loginLog.setInterfaceElapsed(bundle.getString("interfaceElasped"));
            int ksexist = bundle.getInt("ksexist", 0);
            String authType = bundle.getString("authtype", "");

            // ksexist 1 wins over the type string; otherwise only the exact strings "2" and "5"
            // map to sms and sim, so "23" from getToken is logged as pgw.
            if (ksexist == 1) {
                loginLog.setAuthType("middleware");
            } else if (SMS_AUTH_TYPE.equals(authType)) {
                loginLog.setAuthType("sms");
            } else if (SIM_AUTH_TYPE.equals(authType)) {
                loginLog.setAuthType("sim");
            } else {
                loginLog.setAuthType("pgw");
            }
            // Also empties SdkState.exceptions into this log.
            loginLog.setExceptionStackTrace(buildStackArray(e));

            loginLog.setOperatorType(bundle.getString("operatortype"));
            loginLog.setNetworkType(bundle.getInt("networktype") + "");
            loginLog.setSimCount(bundle.getInt("simCount") + "");
            loginLog.setImsiState(bundle.getString("imsiState"));
            loginLog.setAppInfo(a0.a(context));
            loginLog.setAppExtraInfo(a0.b(context));
            loginLog.setNetworkClass(bundle.getString("networkClass"));
            loginLog.setDeviceInfo(com.cmic.sso.sdk.a.a_2.b());
            loginLog.setSystemInfo(d0.b());
            loginLog.setDeviceState(d0.c());
            loginLog.setIsHook(bundle.getInt("isHook")+"");
            // The operation log is attached only for results other than 103000.
            if (!resultCode.equals("103000")) {
                loginLog.setOperationLog(bundle.getString("operation_log"));
            }
            // cache_operation_log is attached only when y.b returns a non-empty value for it.
            if (!y.b(context, "cache_operation_log", "").equals("")) {
                loginLog.setCacheOperationLog(y.b(context, "cache_operation_log", ""));
            }
            loginLog.setPhoneStatePermission(bundle.getBoolean("hsaReadPhoneStatePermission") ? "1":"0");

            String sp_aid = y.b(context, "configproperty", "sp_aid", "");
            loginLog.setSpAid(sp_aid);

            loginLog.setOperatorDetail(x.a(context).b() + "");

        } catch (Exception ignore) {
            ignore.printStackTrace();
        }


        q.a(TAG, "登录日志", bundle);
        q.a(TAG, "登录日志" + loginLog.toJson());
        if (callback != null) {
            callback.onResult(resultCode, "", bundle, loginLog.toJson());
        }
    }

    /**
     * Turns e, if given, and then each exception in SdkState.exceptions into a message and stack
     * object, with a newline before each frame, so two frames give a newline, frame A, a newline,
     * frame B; the list is cleared afterwards, so each kept exception appears in one log only,
     * unless a JSONException stops the loop before the clear.
     */
    private JSONArray buildStackArray(Throwable e) {
        JSONArray array = new JSONArray();

        try {
            if (e != null) {
                JSONObject error = new JSONObject();
                StringBuffer sb = new StringBuffer();
                for (StackTraceElement stackTraceElemen : e.getStackTrace()) {
                    sb.append("\n");
                    sb.append(stackTraceElemen.toString());
                }
                error.put("message", e.toString());
                error.put("stack", sb.toString());
                array.put(error);
            }

            //处理错误信息
            if (SdkState.exceptions.size() > 0) {
                for (Throwable ex : SdkState.exceptions) {
                    StringBuffer sb = new StringBuffer();
                    JSONObject error = new JSONObject();
                    for (StackTraceElement stackTraceElement : ex.getStackTrace()) {
                        sb.append("\n");
                        sb.append(stackTraceElement.toString());

                    }

                    error.put("message", ex.toString());
                    error.put("stack", sb.toString());
                    array.put(error);
                }

                SdkState.exceptions.clear();
            }

        } catch (JSONException ignore) {
            ignore.printStackTrace();
        }

        return array;
    }


    /**
     * Posted for each request with that request's Bundle; when it runs it reports 200023 through
     * handleResult under that bundle's traceId.
     */
    private class TimeoutTask implements Runnable {

        private Bundle bundle;

        TimeoutTask(Bundle bundle) {
            this.bundle = bundle;
        }

        @Override
        public void run() {

            JSONObject errorMsg = new JSONObject();
            try {
                errorMsg.put("resultCode", "200023");
                errorMsg.put("resultString", "请求超时");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Appends to the bundle's existing values, e.g. interfaceElapsedLog "120;" with a
            // start time 1000 ms before now adds "120;1000", and the code string gains
            // interfaceCodeLog followed by "200023;".
            if (interfaceStartTime != 0) {
                String oddinterfaceCode = bundle.getString("interfaceCode", "");
                bundle.putString("interfaceCode", oddinterfaceCode + interfaceCodeLog + "200023" + ";");
                String interfaceElasped = System.currentTimeMillis() - interfaceStartTime + "";
                String oddinterfaceElasped = bundle.getString("interfaceElasped", "");
                bundle.putString("interfaceElasped", oddinterfaceElasped + interfaceElapsedLog + interfaceElasped);
                q.b(TAG, "oldInterfaceElasped--" + oddinterfaceElasped + "--interfaceElasped--" + interfaceElasped + "--mInterfaceElasped--" + interfaceElapsedLog, bundle);

            }

            // The interface type string is appended even when interfaceStartTime is 0.
            String oddInterfaceType = bundle.getString("interfaceType", "");
            bundle.putString("interfaceType", oddInterfaceType + interfaceTypes);
            q.b(TAG, "interfaceType--" + oddInterfaceType + "--mInterfaceType--" + interfaceTypes, bundle);

            handleResult("200023", "请求超时", bundle, errorMsg, null);

        }
    }
}
