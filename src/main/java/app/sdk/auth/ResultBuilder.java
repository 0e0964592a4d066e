/*
 * Two builders can work on the same JSON object. build(Bundle) fills the login-success fields. The
 * four-argument build stamps the final code, description and trace id onto a passed object or a
 * new one. Missing bundle keys read as empty strings, and JSON errors are printed and added to
 * SdkState.exceptions rather than thrown.
 */
package app.sdk.auth;

import android.os.Bundle;

import app.sdk.state.SdkState;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON that a request hands to its TokenListener: resultCode and resultDesc, the trace
 * id, and on success the token (login) or the masked number (pre-login) from the request bundle.
 */
public class ResultBuilder {

    /**
     * 登录成功结果：token、openId、认证方式及其说明，取自请求的 bundle。
     */
    public static JSONObject build(Bundle bundle) {
        JSONObject obj = new JSONObject();
        try {
            String authType = bundle.getString("authtype", "");
            // Sets resultCode to the same "103000" that the other build treats as success. Passing
            // this object to that build overwrites it with the final code.
            obj.put("resultCode", "103000");
            obj.put("token", bundle.getString("token", ""));
            obj.put("openId", bundle.getString("openId", ""));
            obj.put("authType", authType);
            obj.put("authTypeDes", authTypeDes(authType));
        } catch (JSONException e) {
            e.printStackTrace();
            SdkState.exceptions.add(e);
        }
        return obj;
    }

    /**
     * 最终结果：在 json（为 null 时新建）上写入结果码、说明和 traceId；预取号成功时带上掩码手机号。
     */
    public static JSONObject build(String resultCode, String resultDesc, Bundle bundle, JSONObject json) {
        JSONObject obj = json == null ? new JSONObject() : json;
        try {
            obj.put("resultCode", resultCode);
            obj.put("resultDesc", resultDesc);
            obj.put("traceId", bundle.getString("traceId", ""));
            // The masked number is added only when the code is 103000 and requestType is exactly
            // "preGetMobileV2"; other request types never get it.
            if ("103000".equals(resultCode) && "preGetMobileV2".equals(bundle.getString("requestType"))) {
                obj.put("securityphone", bundle.getString("securityphone", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            SdkState.exceptions.add(e);
        }
        return obj;
    }

    private static String authTypeDes(String authType) {
        if ("2".equals(authType)) {
            return "短信验证码登录";
        } else if ("3".equals(authType)) {
            return "网关鉴权";
        } else if ("5".equals(authType)) {
            return "SIM卡认证";
        }
        return "其他";
    }
}
