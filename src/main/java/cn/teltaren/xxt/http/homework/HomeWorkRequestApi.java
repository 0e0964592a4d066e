/*
 * Posts requests to URLHelper.HOMEWORK_URL. Each public builder makes a fresh map holding a cmd
 * code and its fields, then passes it to homeworkMobile. homeworkMobile looks up ShareData app
 * info for that cmd, lays the caller's map over it and sends the merged map through the inherited
 * httpRequest, which delivers the reply to resultCallback. A single instance is created on first
 * use and shared. CancelRequest drops the requests that httpRequest holds for a context.
 */
package cn.teltaren.xxt.http.homework;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.xxt.bean.Audio;
import cn.teltaren.xxt.bean.BaseBean;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeWorkRequestApi extends BaseNetworkRequestApi {
    private static HomeWorkRequestApi api;

    private HomeWorkRequestApi() {
    }

    /**
     * The instance is created on the first call and the same object is returned on every later
     * call.
     */
    public static HomeWorkRequestApi getInstance() {
        if (api == null) {
            api = new HomeWorkRequestApi();
        }
        return api;
    }

    /**
     * Cancels the requests that httpRequest holds for this context.
     */
    public void CancelRequest(Context context) {
        httpRequest.cancelRequests(context);
    }

    public void DoNotFinishHomework(Context context, long homeworkId, String reason, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100614");
        params.put("homeworkId", homeworkId);
        params.put("reason", reason);
        // reason is sent as given; a null reason is still stored under its key.
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkCheckList(Context context, long homeworkId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10063");
        params.put("homeworkId", homeworkId);
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkCompleteSituation(Context context, long homeworkId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10064");
        params.put("homeworkId", homeworkId);
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkList(Context context, long dt, int pullType, int size, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10061");
        params.put("dt", dt);
        params.put("pullType", pullType);
        params.put("size", size);
        // dt, pullType and size go through unchanged; no defaults or limits are applied here.
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkPostComment(Context context, long homeworkId, long commentId, String content, List<Image> images, List<Audio> audios,  ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10066");
        params.put("homeworkId", homeworkId);
        params.put("commentId", commentId);
        params.put("content", content);
        params.put("images", images);
        // The image and audio lists are put into the map as objects; their encoding is left to
        // httpRequest.
        params.put("audios", audios);
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkReportData(Context context, long homeworkId, int type, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100611");
        params.put("homeworkId", homeworkId);
        // type is sent with the report request as given, with no range check.
        params.put("type", type);
        homeworkMobile(context, params, resultCallback);
    }

    public void HomeworkReportParent(Context context, long homeworkId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100612");
        params.put("homeworkId", homeworkId);
        homeworkMobile(context, params, resultCallback);
    }

    /**
     * Builds the largest body in this class. Every argument except msgSendType is always included,
     * even when its value is null or zero.
     */
    public void PostHomework(Context context, int type, int syncCircle, int subjectId, String classIds, long lastDt, String content, int smsEnable, String smsContent, String sign, int require, int withoutSchoolSign, List<Image> images, List<Audio> audios, int msgSendType,  ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "10069");
        params.put("type", type);
        params.put("subjectId", subjectId);
        params.put("classIds", classIds);
        params.put("lastDt", lastDt);
        params.put("content", content);
        params.put("smsEnable", smsEnable);
        params.put("smsContent", smsContent);
        params.put("sign", sign);
        params.put("syncCircle", syncCircle);
        params.put("require", require);
        // A negative msgSendType leaves the key out entirely. For example, -1 sends no
        // msgSendType, while 0 sends msgSendType=0.
        if (msgSendType >= 0) {
            params.put("msgSendType", msgSendType);
        }
        params.put("images", images);
        params.put("audios", audios);
        params.put("withoutSchoolSign", withoutSchoolSign);
        homeworkMobile(context, params, resultCallback);
    }

    public void SendSMS(Context context, String smsContent, long homeworkId, int type, List<BaseBean> users, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100610");
        params.put("homeworkId", homeworkId);
        params.put("type", type);
        // The users list is placed in the map as an object for httpRequest to encode.
        params.put("users", users);
        homeworkMobile(context, params, resultCallback);
    }

    public void SubmitHomework(Context context, long homeworkId, int elapsed, int difficulty, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100613");
        params.put("homeworkId", homeworkId);
        // elapsed and difficulty are forwarded as given, with no range check.
        params.put("elapsed", elapsed);
        params.put("difficulty", difficulty);
        homeworkMobile(context, params, resultCallback);
    }

    public void accessHomework(Context context, long homeworkId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100618");
        params.put("homeworkId", homeworkId);
        homeworkMobile(context, params, resultCallback);
    }

    public void getHomeDetail(Context context, long homeworkId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100625");
        params.put("homeworkId", homeworkId);
        homeworkMobile(context, params, resultCallback);
    }

    public void getHomeworkMessage(Context context, long dt, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100617");
        // Only dt is sent with this command, apart from the app info that homeworkMobile adds.
        params.put("dt", dt);
        homeworkMobile(context, params, resultCallback);
    }

    public void getSubject(Context context, long dt, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100615");
        params.put("dt", dt);
        homeworkMobile(context, params, resultCallback);
    }

    public void getSubjectCorrespondingForClass(Context context, long dt, int classId, ResultCallback resultCallback) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cmd", "100616");
        params.put("dt", dt);
        homeworkMobile(context, params, resultCallback);
    }

    public void homeworkMobile(Context context, Map<String, Object> params, ResultCallback resultCallback) {
        Map<String, Object> param = new HashMap<String, Object>();
        // params is read here before the null check below, so callers must pass a non-null map. A
        // missing cmd makes the lookup key the string "null".
        param.putAll(ShareData.getInstance().getAppInfo(String.valueOf(params.get("cmd"))));
        if (params != null) {
            // Caller entries override app-info entries with the same key, because they are added
            // second.
            param.putAll(params);
        }
        // Every homework command goes to the same URL; the server is left to tell them apart,
        // presumably by the cmd entry.
        httpRequest.request(context, URLHelper.HOMEWORK_URL, param, resultCallback);

    }


}
