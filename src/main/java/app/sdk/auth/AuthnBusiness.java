/*
 * Runs the authentication flow behind a singleton: authLogin checks configuration switches and the
 * j.a result, queryMiddlewareAuth either requests an SMS code or refreshes a stored KS, and
 * resolveLoginRoute then picks a route. The routes are issuing a token from the stored record
 * (issueTokenFromKs), answering from cached pre-fetch values, reusing a cached phonescrip, a SIM
 * quick login, or a fresh number query. queryPhoneNumber and the SIM quick polling both hand off
 * to authRequest, which negotiates the KS, builds an upper-cased token from sqn + 1 and writes the
 * new record. One Bundle travels through every step, carrying keys such as imsi, sourceid, openId
 * and token, and collecting each server call's interfaceCode and interfaceElasped. Results reach
 * the caller through ResultCallback.onResult with a code, a description, the bundle and a
 * JSONObject.
 */
package app.sdk.auth;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.cmic.sso.sdk.d.d0;
import com.cmic.sso.sdk.d.g;
import com.cmic.sso.sdk.d.h;
import com.cmic.sso.sdk.d.i;
import com.cmic.sso.sdk.d.j;
import com.cmic.sso.sdk.d.k;
import com.cmic.sso.sdk.d.o;
import com.cmic.sso.sdk.d.q;
import com.cmic.sso.sdk.d.t;
import com.cmic.sso.sdk.d.u;
import com.cmic.sso.sdk.d.v;
import com.cmic.sso.sdk.d.x;
import com.cmic.sso.sdk.d.y;
import com.cmic.sso.sdk.d.z;

import app.sdk.state.AuthTypeRegistry;
import app.sdk.state.SdkState;

import java.util.Iterator;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 认证业务类。
 * <p>
 * 负责处理认证流程：取号、登录、ks更新等。作为认证模块的核心业务实现。
 */
public class AuthnBusiness {
    /**
     * Single shared instance, created lazily by getInstance and never replaced afterwards.
     */
    private static AuthnBusiness instance;
    /**
     * Holds the application context, so the long-lived singleton keeps no reference to the
     * caller's Activity or other short-lived Context.
     */
    private Context context;
    /**
     * Written by the updateKs success handler from the response's msisdn field just before saveKs
     * runs, because saveKs reads it to build the key for authtype "2".
     */
    private String msisdn;
    /**
     * Shared request helper used by most server calls here; requestSmsCode and simQuickLogin build
     * their own a_2 instance instead.
     */
    private com.cmic.sso.sdk.b.b.a_2 requestHelper;

    /**
     * Private, so getInstance is the only way to get an object.
     */
    private AuthnBusiness(Context context) {
        this.context = context.getApplicationContext();
        this.requestHelper = com.cmic.sso.sdk.b.b.a_2.a(this.context);
    }

    /**
     * Lazy creation with a check outside and inside the class lock, so concurrent first calls
     * build one instance. Only the first caller's Context is used; Context arguments passed on
     * later calls are ignored.
     */
    public static AuthnBusiness getInstance(Context context) {
        if (instance == null) {
            synchronized (AuthnBusiness.class) {
                if (instance == null) {
                    instance = new AuthnBusiness(context);
                }
            }
        }
        return instance;
    }

    /**
     * Runs before route selection. Authtype "2" goes to the SMS-code request once the operator
     * check passes. Any other authtype must pass isNetworkClosed, and may refresh a stale KS
     * record through updateKs before resolveLoginRoute chooses how to log in.
     */
    private void queryMiddlewareAuth(final String authType, final Bundle bundle, final ResultCallback callback) {
        q.b("AuthnBusiness", "进行中间件查询》》》》", bundle);
        // Only the exact string "2" takes the SMS branch; every other value, including ones that
        // contain "2", takes the KS branch.
        if ("2".equals(authType)) {
            // 短信验证码
            if (isCurrentOperatorBlocked()) {
                callback.onResult("200010", "非移动运营", bundle, buildResult("200010", "非移动运营"));
                return;
            }
            // 请求短信验证码
            requestSmsCode(bundle, callback);
        } else {
            // A true result ends the call with 200082, and no KS or network work is done.
            if (isNetworkClosed()) {
                callback.onResult("200082", "服务器繁忙，请稍后重试", bundle, buildResult("200082", "服务器繁忙，请稍后重试"));
                return;
            }

            // A fresh i on the same context is created for every call; its d() value is the
            // record's update time, which i.d below checks.
            final i ksCache = new i(this.context);
            q.a("AuthnBusiness", "ksupdatetime: " + ksCache.d());
            q.a("AuthnBusiness", "systemtime: " + System.currentTimeMillis());
            // KS是否需要更新
            if (i.d("" + ksCache.d())) {
                // When the stale record has authtype "2" it is cleared rather than refreshed, and
                // the flow continues to resolveLoginRoute with no record.
                if (ksCache.a("authtype").equals("2")) {
                    ksCache.b();
                } else if (!"preGetMobileV2".equals(bundle.getString("requestType", "preGetMobileV2"))) {
                    // updateKs answers 103000 when it has stored a new KS and 103200 when none is
                    // needed; either way routing continues with the refreshed bundle, and any
                    // other code clears the record and reports 200096.
                    updateKs(bundle, new ResultCallback() {
                        @Override
                        public void onResult(String code, String desc, Bundle resultBundle, JSONObject json) {
                            if ("103200".equals(code) || "103000".equals(code)) {
                                q.b("AuthnBusiness", "更新成功，复用中间件", bundle);
                                resolveLoginRoute(bundle, authType, callback);
                            } else {
                                q.b("AuthnBusiness", "更新失败，清除ks", bundle);
                                ksCache.b();
                                callback.onResult("200096", "更新ks失败", bundle, buildResult("200096", "更新ks失败"));
                            }
                        }
                    });
                    // Returns here so resolveLoginRoute runs only from the updateKs callback and
                    // not a second time below.
                    return;
                }
            }
            // Reached when no refresh is needed, when the authtype "2" record was just cleared, or
            // when the request is a pre-fetch.
            resolveLoginRoute(bundle, authType, callback);
        }
    }

    /**
     * Sends the stored btid, sqn, sourceid and authtype with a new cnonce. On 103000 it derives a
     * KS type from the response's Nonce key, stores the negotiated KS through saveKs and rewrites
     * the record with the new passid, btid and sqn. Results go to the callback as 103000, 103200,
     * 200016 or the server code unchanged.
     */
    private void updateKs(final Bundle bundle, final ResultCallback callback) {
        q.b("AuthnBusiness", "进行更新ks", bundle);
        final i ksCache = new i(this.context);
        String ksBtid = ksCache.a("btid");
        // A random UUID passed through k.a gives a per-call cnonce. The bundle carries the value
        // returned by v.c(context).a(cnonce) under enccnonce, while saveKs receives the raw
        // cnonce.
        final String cnonce = k.a(UUID.randomUUID().toString());
        String ksSqn = ksCache.a("sqn");
        String ksAuthType = ksCache.a("authtype");
        String ksSourceId = ksCache.a("sourceid");

        bundle.putString("btid", ksBtid);
        bundle.putString("sqn", ksSqn);
        bundle.putString("enccnonce", v.c(this.context).a(cnonce));
        bundle.putString("sourceid", ksSourceId);
        bundle.putString("ksauthtype", ksAuthType);

        // Uses the helper's d request; everything below runs in its response callback.
        this.requestHelper.d(bundle, new com.cmic.sso.sdk.b.b.b_2() {
            @Override
            public void a(String code, String desc, JSONObject json) {
                q.b("AuthnBusiness", "更新ks返回：" + code, bundle);
                // Appends this call's server-side code and result code to the running chain. For
                // example, an empty chain with json interfaceCode "" and code 103000 becomes
                // "103000;", and a later call returning 103200 makes it "103000;103200;".
                String interfaceCode = bundle.getString("interfaceCode", "");
                String optString = json.optString("interfaceCode", "");
                bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                // The elapsed value defaults to "0;" here, so the elapsed chain still gets an
                // entry when the response has none.
                String interfaceElapsed = json.optString("interfaceElasped", "0;");
                String preInterfaceElapsed = bundle.getString("interfaceElasped", "");
                bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);

                if ("103000".equals(code)) {
                    q.b("AuthnBusiness", "updateNewKs成功", bundle);
                    try {
                        String nonce = null;
                        String nonceKey = null;
                        // Looks for any key that contains "Nonce". If several match, the last one
                        // the iterator returns wins, both for the nonce value and for nonceKey.
                        Iterator<String> it = json.keys();
                        while (it.hasNext()) {
                            String next = it.next();
                            if (next.contains("Nonce")) {
                                nonce = json.getString(next);
                                nonceKey = next;
                            }
                        }
                        // Default type used when no Nonce key was found.
                        String authTypeCode = "3";
                        if (nonceKey != null) {
                            // The text before the first space names the type. For example, key "HS
                            // Nonce" gives "HS"; a key with no space gives the whole key back as
                            // the single split element.
                            String[] split = nonceKey.split(" ");
                            if (split.length > 0) {
                                authTypeCode = split[0];
                            }
                        }
                        if (authTypeCode != null && !authTypeCode.equals("")) {
                            int typeIndex = -1;
                            // A switch on hashCode with an equals check inside each case maps the
                            // prefix to an index. The index then maps WP to "3", HS to "4", UP to
                            // "1" and DUP to "2"; any other prefix keeps its own text as the type.
                            switch (authTypeCode.hashCode()) {
                                case 2315:
                                    if (authTypeCode.equals("HS")) {
                                        typeIndex = 1;
                                    }
                                    break;
                                case 2715:
                                    if (authTypeCode.equals("UP")) {
                                        typeIndex = 2;
                                    }
                                    break;
                                case 2777:
                                    if (authTypeCode.equals("WP")) {
                                        typeIndex = 0;
                                    }
                                    break;
                                case 68063:
                                    if (authTypeCode.equals("DUP")) {
                                        typeIndex = 3;
                                    }
                                    break;
                            }
                            if (typeIndex == 0) {
                                authTypeCode = "3";
                            } else if (typeIndex == 1) {
                                authTypeCode = "4";
                            } else if (typeIndex == 2) {
                                authTypeCode = "1";
                            } else if (typeIndex == 3) {
                                authTypeCode = "2";
                            }
                        }
                        // optLong returns 0 and optString returns "" for missing fields, so an
                        // absent sqn or lifetime reaches saveKs and the record as 0.
                        String btid = json.optString("BTID");
                        long lifetime = json.optLong("lifetime");
                        String expiretime = json.optString("expiretime");
                        long sqn = json.optLong("sqn");
                        String username = json.optString("username");
                        String passid = json.optString("passid");
                        String securityphone = json.optString("msisdn");

                        // Must be set before saveKs, which reads the msisdn field when the type is
                        // "2".
                        AuthnBusiness.this.msisdn = securityphone;
                        q.a("AuthnBusiness", passid + "--" + nonce + "--" + lifetime + "--" + btid + "--" + expiretime + "--" + sqn + "--" + nonceKey + "--" + "mac" + "--" + authTypeCode + "--" + cnonce + "--" + username, bundle);
                        // saveKs handles only types "3" and "2"; for example, an "HS Nonce" key
                        // gives "4", saveKs returns false and the caller gets 200016.
                        boolean saveKSFlag = AuthnBusiness.this.saveKs(passid, nonce, lifetime, btid, sqn, nonceKey, "mac", authTypeCode, cnonce, username);
                        if (!saveKSFlag) {
                            callback.onResult("200016", "更新KS失败", bundle, json);
                            return;
                        }
                        // Re-reads the stored record after c() so values the response does not
                        // carry are kept, such as openId, phonemaskcode, imsi, accesscode,
                        // operatortype and createtype. The record is then written again with the
                        // new passid, type, btid and sqn.
                        i updatedKs = new i(AuthnBusiness.this.context);
                        updatedKs.c();
                        String openId = updatedKs.a("openId");
                        String phoneMaskCode = updatedKs.a("phonemaskcode");
                        String accessCode = updatedKs.a("accesscode");
                        String operatorType = updatedKs.a("operatortype");
                        String cachedImsi = updatedKs.a("imsi");
                        q.a("AuthnBusiness", "updateks imsi: " + cachedImsi);
                        q.a("AuthnBusiness", "updateks2 imsi: " + bundle.getString("imsi"));
                        String createType = updatedKs.a("createtype");
                        // Bundle.getInt returns 0 for a missing simid, so the stored simid is "0"
                        // in that case.
                        String simidFinal = "" + bundle.getInt("simid");
                        updatedKs.a(openId, passid, cachedImsi, phoneMaskCode, openId, authTypeCode, btid, sqn + "", bundle.getString("sourceid"), createType, simidFinal, accessCode, operatorType);
                        callback.onResult("103000", "更新成功", bundle, json);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if ("103200".equals(code)) {
                    callback.onResult("103200", "无需更新", bundle, json);
                } else {
                    callback.onResult("" + code, "更新失败", bundle, json);
                }
            }
        });
    }

    /**
     * Sends the collected bundle with a new mCnonce. On 103000 it negotiates the KS for authtypes
     * "3" and "5", builds a token from btid, sqn + 1, sourceid, traceId and accesscode, writes the
     * KS record and answers with ResultBuilder output. It is synchronized on this instance, the
     * same lock as issueTokenFromKs.
     */
    public synchronized void authRequest(final Bundle bundle, final ResultCallback callback) {
        q.c("AuthnBusiness", "authRequest 取号完成，协商ks并返回token》》》》", bundle);
        y.a(this.context, bundle.getString("openId"), bundle.getString("capaids"));
        final String authtype = bundle.getString("authtype");
        final int networkType = bundle.getInt("networktype");
        final String mp = bundle.getString("securityphone");
        final String imsi = bundle.getString("imsi");
        final String mCnonce = k.a(UUID.randomUUID().toString());
        // Stored under mCnonceKek so loginBySmsCode can use the same cnonce for its own KS
        // negotiation after this request returns.
        bundle.putString("mCnonceKek", mCnonce);
        this.requestHelper.c(bundle, new com.cmic.sso.sdk.b.b.b_2() {
            @Override
            public void a(String code, String desc, JSONObject json) {
                q.b("AuthnBusiness", "authRequest返回：" + code, bundle);
                String interfaceCode = bundle.getString("interfaceCode", "");
                String optString = json.optString("interfaceCode", "");
                bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                String interfaceElapsed = json.optString("interfaceElasped", "");
                String preInterfaceElapsed = bundle.getString("interfaceElasped", "");
                bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);

                if ("103000".equals(code)) {
                    q.b("AuthnBusiness", "authRequst成功", bundle);
                    // Writes an empty prephonescrip through y.a. resolveLoginRoute reads that key
                    // with y.b and needs it non-empty, so a phonescrip that was just spent is not
                    // offered for reuse.
                    y.a(AuthnBusiness.this.context, "prephonescrip", "");
                    // For authtype "2" the server json goes back unchanged; the caller, such as
                    // loginBySmsCode, does the KS work itself.
                    if ("2".equals(authtype)) {
                        callback.onResult(code, desc, bundle, json);
                        return;
                    }
                    String nonce = json.optString("nonce");
                    String btid = json.optString("BTID");
                    String expiretime = json.optString("expiretime");
                    String passid = json.optString("passid");
                    String sourceid = json.optString("sourceid");
                    String ywPhoneScrip = json.optString("ywphonescrip");
                    String accesscode = "";
                    // accesscode comes from v.c(context).c(ywphonescrip) only when ywphonescrip is
                    // present; otherwise it stays "" in both the token and the record.
                    if (!TextUtils.isEmpty(ywPhoneScrip)) {
                        accesscode = v.c(AuthnBusiness.this.context).c(ywPhoneScrip);
                        q.a("AuthnBusiness", "accesscode: " + accesscode);
                    }
                    bundle.putString("passid", passid);
                    long lifetime = json.optLong("lifetime");
                    long sqn = json.optLong("sqn");
                    String openId = json.optString("openId");
                    // When openId is empty the response's pcid is used in its place; the same
                    // fallback appears in loginBySmsCode and queryPhoneNumber.
                    if (openId.isEmpty()) {
                        openId = json.optString("pcid");
                    }
                    // btid is checked before sourceid, so a response missing both reports 200043.
                    if (TextUtils.isEmpty(btid)) {
                        q.a("AuthnBusiness", "btid null", bundle);
                        callback.onResult("200043", "获取不到btid", bundle, json);
                    } else if (TextUtils.isEmpty(sourceid)) {
                        q.a("AuthnBusiness", "sourceid null", bundle);
                        callback.onResult("200088", "souceid为空", bundle, json);
                    } else {
                        q.a("AuthnBusiness", passid + "|" + nonce + "|" + lifetime + "|" + btid + "|" + expiretime + "|" + sqn + "|message|smac", bundle);
                        // Authtypes "3" and "5" negotiate with the same mCnonce and server nonce
                        // but with different labels, "WP_GBA_Ks" and "SIMQ_GBA_Ks". Other
                        // authtypes skip negotiation and go straight to the token.
                        if ("3".equals(authtype)) {
                            q.a("AuthnBusiness", "WAP_KS");
                            if (!o.a(AuthnBusiness.this.context).a(mCnonce, "WP_GBA_Ks", nonce)) {
                                callback.onResult("200035", "协商ks失败", bundle, json);
                                q.a("AuthnBusiness", "makeKs 失败", bundle);
                                return;
                            }
                        }
                        if ("5".equals(authtype)) {
                            q.a("AuthnBusiness", "SIMQUICK_KS");
                            if (!o.a(AuthnBusiness.this.context).a(mCnonce, "SIMQ_GBA_Ks", nonce)) {
                                callback.onResult("200035", "协商ks失败", bundle, json);
                                q.a("AuthnBusiness", "makeKs 失败", bundle);
                                return;
                            }
                        }
                        q.a("AuthnBusiness", "tokenparams: " + btid + "|" + sqn + "|" + sourceid + "|" + bundle.getString("traceId") + "|" + accesscode + "|" + bundle.getString("operator") + "|" + passid);
                        // The token uses sqn + 1, and the same value is stored in the record and
                        // the bundle. For example, a server sqn of 7 gives a token and record with
                        // 8, and the next issueTokenFromKs call uses 9.
                        long nextSqn = sqn + 1;
                        // The last argument is "1" here, while loginBySmsCode passes "2" and
                        // issueTokenFromKs passes the stored authtype.
                        String mTemptoken = o.a(AuthnBusiness.this.context).a(btid, nextSqn + "", sourceid, bundle.getString("traceId"), accesscode, bundle.getString("operatortype"), passid, "1");
                        String tempToken2 = mTemptoken.toUpperCase();
                        q.a("AuthnBusiness", "tempToken length: " + mTemptoken.length());
                        q.a("AuthnBusiness", "tempToken length: " + tempToken2.length());
                        if (TextUtils.isEmpty(mTemptoken)) {
                            q.a("AuthnBusiness", "token null", bundle);
                            callback.onResult("200031", "生成token失败", bundle, json);
                            return;
                        }
                        // c() is called on a fresh i before the record is written, the same order
                        // used in updateKs and loginBySmsCode.
                        new i(AuthnBusiness.this.context).c();
                        // createtype is "1" for authtype "3" with networkType 3, "2" for authtype
                        // "3" with any other networkType, and "7" for every other authtype.
                        if ("3".equals(authtype)) {
                            if (networkType == 3) {
                                q.a("AuthnBusiness", "setksInfo=>imsi1: " + imsi);
                                new i(AuthnBusiness.this.context).a(openId, passid, imsi, mp, openId, authtype, btid, nextSqn + "", sourceid, "1", bundle.getInt("simid") + "", accesscode, bundle.getString("operatortype"));
                            } else {
                                new i(AuthnBusiness.this.context).a(openId, passid, imsi, mp, openId, authtype, btid, nextSqn + "", sourceid, "2", bundle.getInt("simid") + "", accesscode, bundle.getString("operatortype"));
                                q.a("AuthnBusiness", "setksInfo=>imsi2: " + imsi);
                            }
                        } else {
                            q.a("AuthnBusiness", "setksInfo=>imsi3: " + imsi);
                            new i(AuthnBusiness.this.context).a(openId, passid, imsi, mp, openId, authtype, btid, nextSqn + "", sourceid, "7", bundle.getInt("simid") + "", accesscode, bundle.getString("operatortype"));
                        }
                        q.a("AuthnBusiness", "authimsi: " + imsi);
                        q.a("AuthnBusiness", "authKSInfo: " + new i(AuthnBusiness.this.context).a().toString());
                        // The bundle gets the incremented sqn, the chosen openId and the token, so
                        // ResultBuilder.build sees them.
                        bundle.putLong("sqn", nextSqn);
                        bundle.putString("openId", openId);
                        bundle.putString("token", tempToken2);
                        bundle.putString("authtype", authtype);
                        // ResultBuilder.build runs twice on the same bundle: once for the
                        // authTypeDes description and once for the json that is returned.
                        callback.onResult("103000", ResultBuilder.build(bundle).optString("authTypeDes"), bundle, ResultBuilder.build(bundle));
                    }
                } else {
                    // Non-103000 codes reach the callback with the server's code, description and
                    // json.
                    callback.onResult(code, desc, bundle, json);
                }
            }
        });
    }

    /**
     * Wraps authRequest. After 103000 it masks the account, clears the stored record when the
     * passid changed, and negotiates an SMS KS from account, passwd, the server nonce and the
     * mCnonceKek that authRequest stored. It then builds the token, writes the record and adds
     * token and openId to the json.
     */
    public void loginBySmsCode(final Bundle bundle, final ResultCallback callback) {
        q.b("AuthnBusiness", "短信验证码登录", bundle);
        final String account = bundle.getString("account");
        final String passwd = bundle.getString("passwd");
        final String authtype = "2";
        authRequest(bundle, new ResultCallback() {
            @Override
            public void onResult(String code, String desc, Bundle resultBundle, JSONObject json) {
                if ("103000".equals(code)) {
                    q.b("AuthnBusiness", "短信验证码登录成功", bundle);
                    // The account needs at least seven characters for substring(3, 7). For
                    // example, "13812345678" becomes "138****5678"; replace swaps every occurrence
                    // of those four digits.
                    String securityphone = account.replace(account.substring(3, 7), "****");
                    String nonce = json.optString("nonce");
                    String btid = json.optString("BTID");
                    String expiretime = json.optString("expiretime");
                    String passid = json.optString("passid");
                    String sourceid = json.optString("sourceid");
                    bundle.putString("passid", passid);
                    long kslifetime = json.optLong("lifetime");
                    long sqn = json.optLong("sqn");
                    String cnonce = bundle.getString("mCnonceKek");
                    String phonescrip = json.optString("ywphonescrip");
                    String openId = json.optString("openId");
                    if (openId.isEmpty()) {
                        openId = json.optString("pcid");
                    }
                    // Checks sourceid in the bundle, not the sourceid from the response that the
                    // token and record use.
                    if (TextUtils.isEmpty(bundle.getString("sourceid"))) {
                        q.a("AuthnBusiness", "sms sourceid null", bundle);
                        callback.onResult("200088", "souceid为空", bundle, json);
                        return;
                    }
                    // If the server passid differs from a non-empty stored passid, the old record
                    // is cleared before the new one is negotiated.
                    String currentpasswd = new i(AuthnBusiness.this.context).a("passid");
                    if (passid != null && !passid.equals(currentpasswd) && !currentpasswd.equals("")) {
                        i ku = new i(AuthnBusiness.this.context);
                        ku.b();
                    }
                    q.a("AuthnBusiness", passid + "|" + nonce + "|" + kslifetime + "|" + btid + "|" + expiretime + "|" + sqn + "|message|smac", bundle);
                    // The key is k.a over "account:realm:passwd", using the fixed realm string;
                    // saveKs builds its "2" key the same way but with the msisdn field and an
                    // empty password.
                    String sms_key = k.a(account + ":" + "idmp.chinamobile.com" + ":" + passwd);
                    if (!o.a(AuthnBusiness.this.context).b(sms_key, nonce, cnonce)) {
                        callback.onResult("200035", "协商ks失败", bundle, json);
                        q.a("AuthnBusiness", "smKs 协商失败", bundle);
                        return;
                    }
                    q.a("AuthnBusiness", "smsKs: " + o.a(AuthnBusiness.this.context).b(sms_key, nonce, cnonce));
                    long sqn2 = sqn + 1;
                    // Uses sqn + 1 as authRequest does, but passes the literal "accesscode" and
                    // the flag "2".
                    String mTemptoken = o.a(AuthnBusiness.this.context).a(btid, sqn2 + "", sourceid, bundle.getString("traceId"), "accesscode", bundle.getString("operatortype"), passid, "2");
                    String tempToken2 = mTemptoken.toUpperCase();
                    q.a("AuthnBusiness", "tempToken length: " + mTemptoken.length());
                    q.a("AuthnBusiness", "tempToken length: " + tempToken2.length());
                    if (TextUtils.isEmpty(mTemptoken)) {
                        q.a("AuthnBusiness", "sms token 为null 失败", bundle);
                        callback.onResult("200031", "生成token失败", bundle, json);
                        return;
                    }
                    new i(AuthnBusiness.this.context).c();
                    // The record gets an empty imsi, the masked number, createtype "7", a null
                    // simid and the response's phonescrip.
                    new i(AuthnBusiness.this.context).a(openId, passid, "", securityphone, openId, authtype, btid, sqn2 + "", sourceid, "7", null, phonescrip, bundle.getString("operatortype"));
                    try {
                        // token and openId go into the server json as well as the bundles, because
                        // the callback below receives that json.
                        json.put("token", tempToken2);
                        json.put("openId", openId);
                        resultBundle.putString("openId", openId);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    bundle.putString("token", tempToken2);
                }
                // Runs for every code, so non-103000 results pass through with authRequest's
                // bundle and json unchanged.
                callback.onResult(code, desc, resultBundle, json);
            }
        });
    }

    /**
     * Two-stage number query. An authType of exactly "3" is first checked against the supported
     * list, networktype and the IMSI check, and may be rejected with operator-specific codes. The
     * request itself runs when "3" is supported, authType contains "3", networktype is 1 or 3 and
     * simChecker.d accepts the imsi. On 103000 it caches the result and, unless this is a
     * pre-fetch, continues into authRequest.
     */
    public void queryPhoneNumber(final String authType, final Bundle bundle, final ResultCallback callback) {
        q.c("AuthnBusiness", "进行获取应用信息查询》》》》", bundle);
        final h simChecker = new h(this.context);
        final int networktype = bundle.getInt("networktype");

        // With networktype 2 the reject code follows d0.a: 1 gives 200083, 2 gives 200084, 3 gives
        // 200085, and any other case gives 200008.
        if ("3".equals(authType)) {
            if (AuthTypeRegistry.getSupported().contains("3") && (networktype == 1 || networktype == 3) && simChecker.d(bundle.getString("imsi", ""))) {
                bundle.putString("authtype", "3");
            } else if (d0.a(this.context) == 1 && networktype == 2) {
                callback.onResult("200083", "WiFi下移动取号失败", bundle, buildResult("200083", "WiFi下移动取号失败"));
                return;
            } else if (d0.a(this.context) == 2 && networktype == 2) {
                callback.onResult("200084", "WiFi下联通取号失败", bundle, buildResult("200084", "WiFi下联通取号失败"));
                return;
            } else if (d0.a(this.context) == 3 && networktype == 2) {
                callback.onResult("200085", "WiFi下电信取号失败", bundle, buildResult("200085", "WiFi下电信取号失败"));
                return;
            } else {
                callback.onResult("200008", "不支持的认证方式", bundle, buildResult("200008", "不支持的认证方式"));
                return;
            }
        }
        q.c("AuthnBusiness", "进行取号查询》》》》authtype=" + authType, bundle);
        // Writes back the value read above, so a missing networktype becomes an explicit 0.
        bundle.putInt("networktype", networktype);
        if (AuthTypeRegistry.getSupported().contains("3") && authType.contains("3") && (networktype == 1 || networktype == 3) && simChecker.d(bundle.getString("imsi", ""))) {
            bundle.putString("authtype", "3");
            // Adds keyid, the package name and k.a of z.a(context, package) as apppackage and
            // appsign to the request.
            bundle.putString("keyid", com.cmic.sso.sdk.d.d_2.a());
            String pkgName = this.context.getPackageName();
            String sign = k.a(z.a(this.context, pkgName));
            bundle.putString("apppackage", pkgName);
            bundle.putString("appsign", sign);
            this.requestHelper.a(this.context, bundle, new com.cmic.sso.sdk.b.b.b_2() {
                @Override
                public void a(String code, String desc, JSONObject json) {
                    q.b("AuthnBusiness", "取号返回：" + code, bundle);
                    String interfaceCode = bundle.getString("interfaceCode", "");
                    String optString = json.optString("interfaceCode", "");
                    bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                    String interfaceElapsed = json.optString("interfaceElasped", "");
                    String preInterfaceElapsed = bundle.getString("interfaceElasped", "");
                    bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);
                    q.b("AuthnBusiness", preInterfaceElapsed + "---" + interfaceElapsed, bundle);
                    if ("103000".equals(code)) {
                        q.a("AuthnBusiness", "newPhonescripjson: " + json.toString());
                        q.b("AuthnBusiness", "取号返回成功", bundle);
                        long nowTime = System.currentTimeMillis();
                        // Stores the time since phonetimes under phonebetweentimes; with no stored
                        // phonetimes the default 0 makes this the full current time.
                        long timePase = y.b(AuthnBusiness.this.context, "phonetimes", 0L);
                        y.a(AuthnBusiness.this.context, "phonebetweentimes", nowTime - timePase);
                        String dresultdata = "";
                        String encryResultData = json.optString("resultdata");
                        // When the response has resultdata it is decoded with the bundle's
                        // privateKey through a_2.b; otherwise the whole response json is parsed as
                        // the result.
                        if (!TextUtils.isEmpty(encryResultData) && !encryResultData.equals("")) {
                            q.a("AuthnBusiness", "KEY_PRIVATE_KEY : " + (TextUtils.isEmpty(bundle.getString("privateKey")) ? "empty" : "***"));
                            dresultdata = com.cmic.sso.sdk.d.a_2.b(bundle.getString("privateKey"), encryResultData);
                        } else {
                            dresultdata = json.toString();
                        }
                        q.a("AuthnBusiness", "dresultdata: " + dresultdata);
                        String phonescrip = null;
                        String securityphone = null;
                        String sourceid = null;
                        String openId = null;
                        // If parsing throws, phonescrip, securityphone, sourceid and openId stay
                        // null and are still put into the bundle below.
                        try {
                            JSONObject jsonObject = new JSONObject(dresultdata);
                            phonescrip = jsonObject.optString("phonescrip");
                            securityphone = jsonObject.optString("securityphone");
                            openId = jsonObject.optString("openId");
                            sourceid = jsonObject.optString("sourceid");
                            // These pre* values are what resolveLoginRoute later compares and
                            // reuses: prephonescrip, preimsi, preudaptetime, presourceid and
                            // presecurityphone.
                            y.a(AuthnBusiness.this.context, "prephonescrip", phonescrip);
                            y.a(AuthnBusiness.this.context, "preimsi", bundle.getString("imsi"));
                            y.a(AuthnBusiness.this.context, "preudaptetime", System.currentTimeMillis());
                            y.a(AuthnBusiness.this.context, "presourceid", sourceid);
                            y.a(AuthnBusiness.this.context, "presecurityphone", securityphone);
                            if (openId.isEmpty()) {
                                openId = jsonObject.optString("pcid");
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        bundle.putString("openId", openId);
                        bundle.putString("phonescrip", phonescrip);
                        bundle.putString("securityphone", securityphone);
                        bundle.putString("sourceid", sourceid);
                        // A pre-fetch ends here with the number; any other request continues to
                        // authRequest with the filled bundle and the same callback.
                        if ("preGetMobileV2".equals(bundle.getString("requestType"))) {
                            callback.onResult(code, desc, bundle, json);
                            return;
                        }
                        AuthnBusiness.this.authRequest(bundle, callback);
                    } else if (AuthTypeRegistry.getSupported().contains("3") && authType.contains("3")) {
                        bundle.putString("authtype", "3");
                        callback.onResult(code, desc, bundle, json);
                    } else {
                        callback.onResult(code, desc, bundle, json);
                    }
                }
            });
        } else if (d0.a(this.context) == 1 && networktype == 2) {
            callback.onResult("200008", "当前网络非移动4G网络，请开启移动4G网络后重试", bundle, buildResult("200008", "当前网络非移动4G网络，请开启移动4G网络后重试"));
        } else {
            callback.onResult("200008", "不支持的认证方式", bundle, buildResult("200008", "不支持的认证方式"));
        }
    }

    /**
     * Fills simCount, and usually sim1Operator, sim2Operator and defaultDataSimId, then answers
     * 103000 with a null json. The call is synchronous, and no branch here reports a failure code.
     */
    public void getSimInfo(final Bundle bundle, final ResultCallback callback) {
        q.b("AuthnBusiness", "getSimInfo", bundle);
        com.cmic.sso.sdk.a.b_2 helper = com.cmic.sso.sdk.a.b_2.b();
        // The READ_PHONE_STATE permission result from t.a is passed to the helper before the SIM
        // info is read.
        boolean granted = t.a(this.context, "android.permission.READ_PHONE_STATE");
        helper.a(this.context, granted);
        com.cmic.sso.sdk.a.b_2.b_3 simInfo = helper.a();
        int simCount = simInfo.k();
        bundle.putInt("simCount", simCount);
        // With no SIM on an SDK level below 29, only simCount (0) is returned; on level 29 and
        // above the operator fields are still filled.
        if (simCount == 0 && Build.VERSION.SDK_INT < 29) {
            callback.onResult("103000", "获取SIM卡信息成功", bundle, null);
            return;
        }

        int dataSimIdx = simInfo.h();
        // When x.a of a slot's value gives 0, the operator falls back to x.a(context).d(); the
        // same rule applies to both slots.
        bundle.putInt("sim1Operator", x.a(simInfo.e()) != 0 ? x.a(simInfo.e()) : x.a(this.context).d());
        bundle.putInt("sim2Operator", x.a(simInfo.f()) != 0 ? x.a(simInfo.f()) : x.a(this.context).d());
        bundle.putInt("defaultDataSimId", dataSimIdx);
        callback.onResult("103000", "获取SIM卡信息成功", bundle, null);
    }

    /**
     * Fetches configuration in the background and gives nothing back to the caller. It returns at
     * once when g.a(context).a() is true, and a 103000 response is handed to g.a(context).a(json);
     * other codes are dropped.
     */
    public void fetchConfigInfo(final Bundle bundle) {
        int operatorCode = g.a(this.context).b();
        if (g.a(this.context).a()) {
            return;
        }
        // operatortype is "1" when g.a(context).b() returns -1, and "0" for any other value.
        final String operatortype = operatorCode == -1 ? "1" : "0";
        com.cmic.sso.sdk.d.b_2.a(new com.cmic.sso.sdk.d.b_2.a_2(this.context, bundle) {
            @Override
            protected void a() {
                AuthnBusiness.this.requestHelper.a(bundle, operatortype, new com.cmic.sso.sdk.b.b.b_2() {
                    @Override
                    public void a(String code, String desc, JSONObject json) {
                        q.b("AuthnBusiness", "getConfigInfo=" + code, bundle);
                        if ("103000".equals(code)) {
                            q.b("AuthnBusiness", "getConfigInfo", bundle);
                            g.a(AuthnBusiness.this.context).a(json);
                        }
                    }
                });
            }
        });
    }

    /**
     * Chooses the login route. It compares the stored record with the current SIM to set imsiState
     * and ksStatus, picks the current imsi from the data SIM slot, and then tries in order: two
     * pre-fetch shortcuts, cached phonescrip reuse, record reuse, SIM quick login and finally
     * queryPhoneNumber.
     */
    private void resolveLoginRoute(Bundle bundle, String authType, final ResultCallback callback) {
        int dataSimId;
        final i ksUnit = new i(this.context);
        JSONObject ksInfo = ksUnit.a();
        int ksStatus = 0;
        String ksImsi = "";
        String currentimsi;

        boolean isMiddleWareFirst = bundle.getBoolean("MiddleWareFirst");
        final boolean iccidFlag = bundle.getBoolean("keyIsSimKeyICCID", false);
        q.b("AuthnBusiness", "getSimImsi", bundle);
        // The SIM identity string from x.a(iccidFlag) is compared with the record's imsiAll to
        // decide whether the record still fits this SIM.
        String simImsiAll = x.a(iccidFlag);
        // With no record, or with authType "5", imsiState is "0" and ksStatus stays 0, so no reuse
        // branch below can be taken.
        if (ksInfo == null || authType.equals("5")) {
            bundle.putString("imsiState", "0");
            // 没有KS时，全新登录
        } else {
            q.b("AuthnBusiness", "ks info:" + ksInfo.toString(), bundle);
            String ksImsiAll = ksInfo.optString("imsiAll");
            if (ksImsiAll == null) {
                ksUnit.b();
                bundle.putString("imsiState", "0");
            } else {
                // The record is kept when imsiAll matches or SdkState.defaultFlag is false. On a
                // mismatch it is cleared (imsiState "2") when d0.d() is true or iccidFromOperator
                // is false; otherwise it is kept anyway.
                if (ksImsiAll.equals(simImsiAll) || !SdkState.defaultFlag) {
                    ksImsi = ksInfo.optString("imsi");
                    bundle.putString("imsiState", "1");
                    ksStatus = 1;
                } else {
                    if (d0.d() || !SdkState.iccidFromOperator) {
                        ksUnit.b();
                        bundle.putString("imsiState", "2");
                    } else {
                        ksImsi = ksInfo.optString("imsi");
                        bundle.putString("imsiState", "1");
                        ksStatus = 1;
                    }
                }
            }
        }
        bundle.getInt("loginType", 4);
        int defaultDataSimId = x.b(this.context);
        // A reusable record with stored authtype "2" and MiddleWareFirst goes straight to
        // issueTokenFromKs, before any SIM slot is chosen.
        if (ksUnit.a("authtype").equals("2") && ksStatus != 0 && isMiddleWareFirst) {
            q.c("AuthnBusiness", "SMS-复用中间件隐式登录", bundle);
            issueTokenFromKs(bundle, callback);
            return;
        }

        // A negative data SIM id from x.b falls back to slot 0.
        if (defaultDataSimId < 0) {
            dataSimId = 0;
        } else {
            dataSimId = defaultDataSimId;
        }

        q.a("AuthnBusiness", "SmsUtils.simId=" + dataSimId + "datasimid = " + defaultDataSimId, bundle);
        bundle.putInt("simid", dataSimId);

        // With iccidFromOperator the bundle's iccid is used directly. Otherwise the useIccid flag
        // chooses between the a()/b() and c()/d() values of the SIM info, and the data slot's
        // value is preferred with the other slot as a fallback.
        if (SdkState.iccidFromOperator) {
            currentimsi = bundle.getString("iccid");
        } else {
            String sim1Id;
            String sim2Id;
            if (SdkState.useIccid) {
                sim1Id = com.cmic.sso.sdk.a.b_2.b().a().a();
                sim2Id = com.cmic.sso.sdk.a.b_2.b().a().b();
            } else {
                sim1Id = com.cmic.sso.sdk.a.b_2.b().a().c();
                sim2Id = com.cmic.sso.sdk.a.b_2.b().a().d();
            }
            if (dataSimId == 0) {
                if (!TextUtils.isEmpty(sim1Id)) {
                    currentimsi = sim1Id;
                } else {
                    currentimsi = sim2Id;
                }
            } else {
                if (!TextUtils.isEmpty(sim2Id)) {
                    currentimsi = sim2Id;
                } else {
                    currentimsi = sim1Id;
                }
            }
            // 非国内IMSI/ICCID时回退到已有的imsi
            if (!TextUtils.isEmpty(currentimsi) && !currentimsi.startsWith("460") && !currentimsi.startsWith("8986")) {
                currentimsi = bundle.getString("imsi", "");
            }
            // An empty result, including an empty bundle imsi from the step above, falls back to
            // the bundle's iccid.
            if (TextUtils.isEmpty(currentimsi)) {
                currentimsi = bundle.getString("iccid");
            }
        }
        bundle.putString("imsi", currentimsi);
        q.a("AuthnBusiness", "imsi: " + currentimsi);
        q.a("AuthnBusiness", "ksimsi: " + ksImsi);
        q.a("AuthnBusiness", "ksneedupdate: " + i.d("" + ksUnit.d()));

        // First pre-fetch shortcut: the record must be usable and not flagged by i.d. The imsi
        // must also match it, or d0.d() be false while iccidFromOperator is true; && binds tighter
        // than ||, so that pair acts as a single alternative. The number comes from the record,
        // with an empty json.
        if (bundle.getBoolean("MiddleWareFirst")) {
            if (ksStatus != 0 && "preGetMobileV2".equals(bundle.getString("requestType"))) {
                if (!i.d("" + ksUnit.d()) && (currentimsi.equals(ksImsi) || !d0.d() && SdkState.iccidFromOperator)) {
                    String ksSecurityphone = ksUnit.a("securityphone");
                    bundle.putString("securityphone", ksSecurityphone);
                    q.a("AuthnBusiness", "securityphone1: " + ksSecurityphone);
                    callback.onResult("103000", "预取号成功", bundle, new JSONObject());
                    return;
                }
            }
        }

        // Second pre-fetch shortcut, taken only when the first did not apply: it uses the pre*
        // values cached by queryPhoneNumber under the same imsi rule, with the freshness check
        // applied to preudaptetime.
        if (bundle.getBoolean("MiddleWareFirst")) {
            if ("preGetMobileV2".equals(bundle.getString("requestType")) && !TextUtils.isEmpty(y.b(this.context, "prephonescrip", ""))) {
                if (!i.d("" + y.b(this.context, "preudaptetime", 0L)) && (currentimsi.equals(y.b(this.context, "preimsi", "")) || !d0.d() && SdkState.iccidFromOperator)) {
                    q.a("AuthnBusiness", " PRETIME: " + y.b(this.context, "preudaptetime", 0L));
                    q.a("AuthnBusiness", " SYSTEMTIME: " + System.currentTimeMillis());
                    String preSecurityphone = y.b(this.context, "presecurityphone", "");
                    bundle.putString("securityphone", preSecurityphone);
                    q.a("AuthnBusiness", "securityphone2: " + preSecurityphone);
                    callback.onResult("103000", "预取号成功", bundle, new JSONObject());
                    return;
                }
            }
        }

        // A loginAuthInV2 with no usable record reuses the cached phonescrip, sourceid and number
        // when u.a says preudaptetime is still valid and preimsi equals the current imsi, skipping
        // the number query.
        if (ksStatus == 0 && "loginAuthInV2".equals(bundle.getString("requestType")) && !TextUtils.isEmpty(y.b(this.context, "prephonescrip", "")) && !u.a("" + y.b(this.context, "preudaptetime", 0L)) && !TextUtils.isEmpty(y.b(this.context, "preimsi", "")) && y.b(this.context, "preimsi", "").equals(currentimsi)) {
            q.c("AuthnBusiness", "phonescrip 可用", bundle);
            bundle.putString("sourceid", y.b(this.context, "presourceid", ""));
            bundle.putString("phonescrip", y.b(this.context, "prephonescrip", ""));
            bundle.putString("securityphone", y.b(this.context, "presecurityphone", ""));
            authRequest(bundle, callback);
        } else if (ksStatus != 0 && !TextUtils.isEmpty(ksImsi) && !TextUtils.isEmpty(currentimsi) && isMiddleWareFirst && !"preGetMobileV2".equals(bundle.getString("requestType")) && (ksImsi.equals(currentimsi) || !d0.d() && SdkState.iccidFromOperator)) {
            q.c("AuthnBusiness", "默认走流量卡登陆,或者无法获取上网卡-复用中间件隐式登录", bundle);
            issueTokenFromKs(bundle, callback);
        } else if (bundle.getInt("loginType", 0) == 5) {
            q.b("AuthnBusiness", "simquick 登录");
            simQuickLogin(authType, bundle, callback);
        } else {
            q.b("AuthnBusiness", "loginType: " + bundle.getInt("loginType", 0));
            // Fresh login: authtype, authtypeoriginal and the operatortype derived from the
            // current imsi are set before queryPhoneNumber sends them.
            bundle.putString("authtype", authType);
            bundle.putString("authtypeoriginal", authType);
            bundle.putString("operatortype", "" + x.a(this.context, currentimsi));
            q.a("AuthnBusiness", "imsi不为空，走首次登录流程", bundle);
            queryPhoneNumber(authType, bundle, callback);
        }
    }

    /**
     * Requests an SMS code using a new a_2 instance. On failure it only rewrites resultDesc in the
     * json; the callback always receives the original code and desc.
     */
    public void requestSmsCode(final Bundle bundle, final ResultCallback callback) {
        q.b("AuthnBusiness", "进行短信验证码获取", bundle);
        new com.cmic.sso.sdk.b.b.a_2(this.context).b(this.context, bundle, new com.cmic.sso.sdk.b.b.b_2() {
            @Override
            public void a(String code, String desc, JSONObject json) {
                q.b("AuthnBusiness", "验证码获取返回: " + code, bundle);
                String interfaceCode = bundle.getString("interfaceCode", "");
                String optString = json.optString("interfaceCode", "");
                bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                String interfaceElapsed = json.optString("interfaceElasped", "0;");
                String preInterfaceElapsed = bundle.getString("interfaceElasped", "");
                bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);
                if ("103000".equals(code)) {
                    q.b("AuthnBusiness", "验证码获取成功", bundle);
                } else {
                    q.a("AuthnBusiness", json.toString(), bundle);
                    String errorMsg = "";
                    // 103125 and 103901 get fixed messages; any other failure gets the generic
                    // prefix followed by the server desc.
                    if ("103125".equals(code)) {
                        errorMsg = "请输入正确的手机号码";
                    } else if ("103901".equals(code)) {
                        errorMsg = "短信验证码下发次数已达上限";
                    } else {
                        errorMsg = "发送短信验证码失败" + desc;
                    }
                    try {
                        json.putOpt("resultDesc", errorMsg);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                callback.onResult(code, desc, bundle, json);
            }
        });
    }

    /**
     * Maps d0.a to an operator name (1 "CM", 2 "CU", 3 "CT", anything else "未知") and returns
     * g.a(context).g for that name. isNetworkClosed uses the same mapping with f.
     */
    public boolean isCurrentOperatorBlocked() {
        int operatorType = d0.a(this.context);
        String operatorName = "未知";
        if (operatorType == 1) {
            operatorName = "CM";
        } else if (operatorType == 2) {
            operatorName = "CU";
        } else if (operatorType == 3) {
            operatorName = "CT";
        }
        return g.a(this.context).g(operatorName);
    }

    /**
     * Entry point. A closed authType answers 200082, a j.a result of 1 answers 200095, and
     * anything else goes on to queryMiddlewareAuth; the j.a value is stored in the bundle as
     * isHook either way.
     */
    public void authLogin(String authType, Bundle bundle, ResultCallback callback) {
        if (isAuthTypeClosed(authType)) {
            callback.onResult("200082", "服务器繁忙，请稍后重试", bundle, buildResult("200082", "服务器繁忙，请稍后重试"));
            return;
        }
        int ishook = j.a(this.context, bundle);
        bundle.putInt("isHook", ishook);
        if (ishook == 1) {
            callback.onResult("200095", "检测到hook风险", bundle, buildResult("200095", "检测到hook风险"));
        } else {
            queryMiddlewareAuth(authType, bundle, callback);
        }
    }

    /**
     * Builds a token from the stored record without a server call: it reads sqn, adds one, builds
     * the token from the stored btid, sourceid, operatortype, passid and authtype, and saves the
     * new sqn. Failures clear the record (or the whole cache) and answer 200033, 200025 or 200088.
     */
    public synchronized void issueTokenFromKs(final Bundle bundle, final ResultCallback callback) {
        q.c("AuthnBusiness", "根据用户手机号签发token》》》》", bundle);
        // An empty u.a(context) clears the record and answers 200033 before sqn is read.
        if (TextUtils.isEmpty(u.a(this.context))) {
            q.a("AuthnBusiness", "复用中间件失败，清除中间件信息，需重新取号=》");
            i ksCache = new i(this.context);
            ksCache.b();
            callback.onResult("200033", "复用中间件获取token失败", bundle, new JSONObject());
            return;
        }

        long sqn = 0;
        try {
            String localsqn = new i(this.context).a("sqn");
            // A missing or non-numeric stored sqn makes parseInt throw; AuthHelper then clears its
            // cache and the caller gets 200025.
            sqn = Integer.parseInt(localsqn);
        } catch (Exception e) {
            e.printStackTrace();
            AuthHelper.getInstance(this.context).clearCache();
            callback.onResult("200025", "未知错误", bundle, new JSONObject());
            return;
        }

        // ksexist is set before the sourceid check, so it is in the bundle even when 200088 is
        // returned.
        bundle.putInt("ksexist", 1);
        if (TextUtils.isEmpty(new i(this.context).a("sourceid"))) {
            q.a("AuthnBusiness", "sourceid null", bundle);
            callback.onResult("200088", "souceid为空", bundle, new JSONObject());
        } else if (sqn > 0) {
            // For example, a stored sqn of "12" gives a token built with 13, and 13 is written
            // back so the next call uses 14.
            long sqn2 = sqn + 1;
            bundle.putLong("sqn", sqn2);
            i mCacheKsInfo = new i(this.context);
            String tempToken;
            try {
                // An exception while building the token clears the record and answers 200033, so
                // the next login needs a fresh number query.
                tempToken = o.a(this.context).a(mCacheKsInfo.a().optString("btid"), sqn2 + "", mCacheKsInfo.a().optString("sourceid"), bundle.getString("traceId"), "", mCacheKsInfo.a().optString("operatortype"), mCacheKsInfo.a().optString("passid"), mCacheKsInfo.a().optString("authtype"));
            } catch (Exception e) {
                q.a("AuthnBusiness", "复用中间件构建token失败，清除中间件信息，需重新取号=》");
                new i(this.context).b();
                callback.onResult("200033", "复用中间件获取token失败", bundle, new JSONObject());
                return;
            }
            String tempToken2 = tempToken.toUpperCase();
            if (!TextUtils.isEmpty(tempToken2)) {
                mCacheKsInfo.a("sqn", sqn2 + "");
                String authtype = mCacheKsInfo.a().optString("authtype");
                String openId = mCacheKsInfo.a().optString("openId");
                String createType = mCacheKsInfo.a("createtype");
                String securityphone = mCacheKsInfo.a("securityphone");
                bundle.putString("passid", mCacheKsInfo.a("passid"));
                bundle.putString("openId", openId);
                bundle.putString("token", tempToken2);
                bundle.putString("authtype", authtype);
                bundle.putBoolean("isKSLogin", true);
                bundle.putString("createtype", createType);
                bundle.putString("securityphone", securityphone);
                String simid = mCacheKsInfo.a("simid");
                // operatortype is taken from d0.a rather than from the record, and an empty stored
                // simid becomes -1.
                bundle.putString("operatortype", d0.a(this.context) + "");
                bundle.putInt("simid", TextUtils.isEmpty(simid) ? -1 : Integer.parseInt(simid));
                callback.onResult("103000", ResultBuilder.build(bundle).optString("authTypeDes"), bundle, ResultBuilder.build(bundle));
            } else {
                mCacheKsInfo.b();
                callback.onResult("200033", "复用中间件获取token失败", bundle, new JSONObject());
            }
        }
    }

    /**
     * An authType of exactly "2" checks the M002 keys, and an authType containing "3" checks the
     * M004 keys, each by g.a(context).a on the SDK-version key or .b on the app-id key. Any other
     * authType is never closed.
     */
    public boolean isAuthTypeClosed(String authType) {
        return "2".equals(authType) ? g.a(this.context).a("CLOSE_M002_SDKVERSION_LIST") || g.a(this.context).b("CLOSE_M002_APPID_LIST") : authType.contains("3") ? g.a(this.context).a("CLOSE_M004_SDKVERSION_LIST") || g.a(this.context).b("CLOSE_M004_APPID_LIST") : false;
    }

    /**
     * 轮询SIM快捷登录结果
     */
    private class SimQuickPollTask extends com.cmic.sso.sdk.d.b_2.a_2 {
        /**
         * Outer caller's callback; it receives the final result after the poll either leads into
         * authRequest or fails.
         */
        private ResultCallback callback;
        /**
         * Delay in milliseconds slept before this poll's request: 5000 for the first poll and 3000
         * for each repeat.
         */
        private long delay;
        /**
         * The same bundle object is shared by every poll and by the following authRequest, so the
         * interfaceCode and elapsed chains keep growing across polls.
         */
        private Bundle bundle;

        public SimQuickPollTask(ResultCallback callback, long delay, Bundle bundle) {
            this.callback = callback;
            this.delay = delay;
            this.bundle = bundle;
        }

        /**
         * Runs on the b_2 task: it sleeps, then sends requestHelper.b. A 103000 response sets
         * authtype "5", replaces stid with v.c(context).a of its UTF-8 bytes and calls
         * authRequest, then calls b() on a fresh i. A 105304 response schedules another poll, and
         * any other code is reported.
         */
        @Override
        protected void a() {
            SystemClock.sleep(this.delay);
            AuthnBusiness.this.requestHelper.b(this.bundle, new com.cmic.sso.sdk.b.b.b_2() {
                @Override
                public void a(String code, String desc, JSONObject json) {
                    q.a("AuthnBusiness", json.toString());
                    String interfaceCode = SimQuickPollTask.this.bundle.getString("interfaceCode", "");
                    String optString = json.optString("interfaceCode", "");
                    SimQuickPollTask.this.bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                    String interfaceElapsed = json.optString("interfaceElasped", "");
                    String preInterfaceElapsed = SimQuickPollTask.this.bundle.getString("interfaceElasped", "");
                    SimQuickPollTask.this.bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);
                    q.b("AuthnBusiness", preInterfaceElapsed + "---" + interfaceElapsed, SimQuickPollTask.this.bundle);
                    if ("103000".equals(code)) {
                        SimQuickPollTask.this.bundle.putString("authtype", "5");
                        try {
                            String stid = SimQuickPollTask.this.bundle.getString("stid");
                            String newstid = v.c(AuthnBusiness.this.context).a(stid.getBytes("UTF-8"));
                            SimQuickPollTask.this.bundle.putString("stid", newstid);
                            AuthnBusiness.this.authRequest(SimQuickPollTask.this.bundle, SimQuickPollTask.this.callback);
                            new i(AuthnBusiness.this.context).b();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if ("105304".equals(code)) {
                        // Each 105304 schedules a new task 3000 ms later; no counter is kept, so
                        // polling goes on for as long as responses stay 105304.
                        com.cmic.sso.sdk.d.b_2.a(new SimQuickPollTask(SimQuickPollTask.this.callback, 3000L, SimQuickPollTask.this.bundle));
                    } else {
                        try {
                            // Failure adds a resultDesc to the json; the callback still receives
                            // the server's own desc.
                            json.putOpt("resultDesc", "SIM快捷循环失败" + desc);
                            SimQuickPollTask.this.callback.onResult(code, desc, SimQuickPollTask.this.bundle, json);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }

    /**
     * SIM快捷登录
     */
    public void simQuickLogin(String authType, final Bundle bundle, final ResultCallback callback) {
        new com.cmic.sso.sdk.b.b.a_2(this.context).a(bundle, new com.cmic.sso.sdk.b.b.b_2() {
            @Override
            public void a(String code, String desc, JSONObject json) {
                String interfaceCode = bundle.getString("interfaceCode", "");
                String optString = json.optString("interfaceCode", "");
                bundle.putString("interfaceCode", interfaceCode + optString + code + ";");
                String interfaceElapsed = json.optString("interfaceElasped", "");
                String preInterfaceElapsed = bundle.getString("interfaceElasped", "");
                bundle.putString("interfaceElasped", preInterfaceElapsed + interfaceElapsed);
                q.b("AuthnBusiness", preInterfaceElapsed + "---" + interfaceElapsed, bundle);
                if ("103000".equals(code)) {
                    q.c("AuthnBusiness", "进行sim循环》》》》");
                    String encryptedStid = json.optString("stid");
                    String decryptedStid = com.cmic.sso.sdk.d.a_2.b(bundle.getByteArray("aesKey"), encryptedStid);
                    bundle.putString("stid", decryptedStid);
                    com.cmic.sso.sdk.d.b_2.a(new SimQuickPollTask(callback, 5000L, bundle));
                    return;
                }
                q.a("AuthnBusiness", json.toString());
                String resultDesc = "SIM快捷登录失败" + desc;
                try {
                    json.putOpt("resultDesc", resultDesc);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                callback.onResult(code, desc, bundle, json);
            }
        });
    }

    /**
     * Negotiates and stores the KS for updateKs. An empty nonce returns false; type "3" uses the
     * "WP_GBA_Ks" label with the cnonce, type "2" derives an SMS key from the msisdn field, and
     * every other type returns false.
     */
    private boolean saveKs(String passid, String nonce, long lifetime, String btid, long sqn, String nonceKey, String mac, String authType, String cnonce, String username) {
        if (TextUtils.isEmpty(nonce)) {
            q.c("AuthnBusiness", "nonce is null");
            return false;
        }
        q.c("AuthnBusiness", "UPDATE KS : AUTHTYPE=" + authType + ", nonce=" + nonce + ",cnonce=" + cnonce + ",btid=" + btid + ",mac=" + mac + ",kslifetime=" + lifetime);
        if ("3".equals(authType)) {
            return o.a(this.context).a(cnonce, "WP_GBA_Ks", nonce);
        } else if ("2".equals(authType)) {
            // Same key layout as loginBySmsCode (number, realm, password) but with an empty
            // password part, so the msisdn field must already hold the number from the update
            // response.
            String sms_key = k.a(msisdn + ":idmp.chinamobile.com:");
            return o.a(this.context).b(sms_key, nonce, cnonce);
        } else {
            return false;
        }
    }

    /**
     * Maps d0.a to an operator name as isCurrentOperatorBlocked does, then returns g.a(context).f
     * for it; queryMiddlewareAuth uses a true result to reject non-SMS logins with 200082.
     */
    public boolean isNetworkClosed() {
        int operatorType = d0.a(this.context);
        String operatorName = "未知";
        if (operatorType == 1) {
            operatorName = "CM";
        } else if (operatorType == 2) {
            operatorName = "CU";
        } else if (operatorType == 3) {
            operatorName = "CT";
        }
        q.b("AuthnBusiness", "isclosenet = " + operatorName);
        return g.a(this.context).f(operatorName);
    }

    /**
     * Builds the {resultCode, desc} json used for locally generated failures. If put throws, the
     * exception is printed and the object is returned with whatever was added before it.
     */
    private JSONObject buildResult(String resultCode, String desc) {
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("resultCode", resultCode);
            jObj.put("desc", desc);
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return jObj;
    }
}
