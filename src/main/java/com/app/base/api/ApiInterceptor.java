/*
 * Rewrites every POST body into a single JSON object that holds identity fields from the current
 * Role, the platform, machine code and API version, and any non-empty form fields, then logs it.
 * Every response, POST or not, is buffered and its body logged before the response is passed on
 * unchanged. Requests using other methods go through without changes.
 */
package com.app.base.api;

import android.text.TextUtils;

import common.app.base.util.log.AppLogger;
import app.core.lib.common.screen.AppVersionUtil;

import cn.teltaren.xxt.bean.Role;
import cn.teltaren.xxt.ui.BaseApplication;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import org.json.JSONObject;

/**
 * 拦截器,为POST请求添加用户信息参数并打印请求/响应日志
 **/
public class ApiInterceptor implements Interceptor {

    private static final String TAG = "MInterceptor";

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Response response = chain.proceed(addRequestParams(chain));
        return logResponse(response);
    }

    /**
     * Any exception while building the body is logged and swallowed; the request is returned as it
     * stood at that point, which is the original request if the failure came before the rebuild.
     */
    private Request addRequestParams(Interceptor.Chain chain) {
        Request request = chain.request();
        try {
            String method = request.method();
            if (method.equals("POST")) {
                JSONObject jsonObject = new JSONObject();
                Role role = BaseApplication.getRole();
                // For user id 112, only accountId "-1" and schoolId "0" are sent instead of the
                // full set of role fields.
                if (role.getUserId() == 112) {
                    jsonObject.put("accountId", "-1");
                    jsonObject.put("schoolId", "0");
                } else {
                    jsonObject.put("accountId", role.getAccountId());
                    jsonObject.put("level", role.getLevel());
                    jsonObject.put("userId", role.getUserId());
                    jsonObject.put("schoolId", role.getSchoolId());
                    jsonObject.put("classId", role.getClassId());
                    jsonObject.put("userType", role.getUserType());
                    jsonObject.put("area", role.getAreaAbb());
                }

                // These fields are put before the form fields, so a form field with the same name
                // overwrites them; for example, a form value schoolId=5 replaces the role's
                // schoolId.
                jsonObject.put("platform", "android");
                jsonObject.put("machineCode", AppVersionUtil.getMachineCode(BaseApplication.getAppContext()));
                jsonObject.put("apiVersion", AppVersionUtil.getApiVersion(BaseApplication.getAppContext()));

                RequestBody requestBody = request.body();
                // Only FormBody contents are copied; with any other body type, the new body holds
                // just the fields built above.
                if (requestBody instanceof FormBody) {
                    FormBody formBody = (FormBody) (request.body());
                    for (int i = 0; i < formBody.size(); i++) {
                        String value = formBody.value(i);
                        // Null or empty values are skipped, so they never overwrite a role field.
                        if (!TextUtils.isEmpty(value))
                            jsonObject.put(formBody.name(i), value);
                    }
                }
                String json = jsonObject.toString();
                AppLogger.info("请求地址", request.url().toString());

                RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);

                // newBuilder keeps the URL and headers and swaps in the JSON body under the same
                // method.
                request = request.newBuilder().method(method, body).build();

                logRequestDetails(request.url().toString(), request.body().contentType(), json);
            }
        } catch (Exception e) {
            AppLogger.error("JSON异常：" + e.getMessage());
        }
        return request;
    }

    private Response logResponse(Response response) throws IOException {
        String url = response.request().url().toString();
        int code = response.code();
        String message = response.message();
        String respondBodyString = "未知响应";
        String contentType = "未知类型";
        ResponseBody responseBody = response.body();
        if (responseBody != null) {

            BufferedSource source = responseBody.source();
            // Loads the whole body into memory, so a very large response is held there in full.
            source.request(Long.MAX_VALUE); // attempt to buffer the entire body
            Buffer buffer = source.buffer();

            Charset charset = Charset.forName("UTF-8");
            // Reading from a clone leaves the buffered bytes unconsumed, so the caller can still
            // read the body. The text is decoded as UTF-8 whatever charset the response declares.
            respondBodyString = buffer.clone().readString(charset);
            MediaType contentT = responseBody.contentType();

            if (contentT != null) {
                // Keeps only the top-level type, so "application/json" is recorded as
                // "application".
                contentType = contentT.type();
            }
        }
        logResponseDetails(url, code, message, contentType, respondBodyString);
        return response;
    }

    private void logResponseDetails(String url, int responseCode, String message,
                                    String contentType, String respondBodyString) {
        String str = new StringBuilder()
                .append("url:").append(url).append("\n")
                .append("respondBody:").append(respondBodyString)
                .toString();

        // Only the body text reaches the log, under the "response=====>" tag.
        AppLogger.debug("response=====>", respondBodyString);
    }

    private void logRequestDetails(String url, MediaType mediaType, String requestBody) {
        String str = new StringBuilder()
                .append("url:").append(url).append("\n")
                .append("requestBody:").append(requestBody)
                .toString();

        // Only the JSON body reaches the log, under the "request=====>" tag.
        AppLogger.debug("request=====>", requestBody);
    }
}
