/*
 * Builds and sends GET requests for class joining, join review, area and school lookup, class
 * invitations, feedback questions, role binding, version checks and error-log upload. Each method
 * fills a fresh HashMap with its own arguments and merges in the map that ShareData returns for a
 * fixed code string. It then hands that map, one of four URLHelper base URLs and the caller's
 * ResultCallback to the inherited httpRequest, so results reach the caller only through that
 * callback. Callers share one instance obtained from getInstance. CancelRequest works through the
 * same httpRequest object.
 */
package cn.teltaren.xxt.http.setting;

import android.content.Context;

import app.http.ResultCallback;

import cn.teltaren.ssp.util.encryption.PasswordEncryptor;
import cn.teltaren.xxt.bean.Image;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.config.URLHelper;
import cn.teltaren.xxt.http.BaseNetworkRequestApi;

import java.util.HashMap;
import java.util.List;

/**
 * 设置相关接口
 */
public class SettingApi extends BaseNetworkRequestApi {
    /**
     * Holds the single shared instance; it stays null until the first getInstance call.
     */
    private static SettingApi api;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private SettingApi() {
    }

    public static SettingApi getInstance() {
        // The first call creates the instance, and every later call returns that same object.
        if (api == null) {
            api = new SettingApi();
        }
        return api;
    }

    /**
     * 取消请求
     *
     * @param context 上下文
     */
    public void CancelRequest(Context context) {
        // Passes the context to the inherited httpRequest's cancelRequests, the same object that
        // every request method in this class sends through.
        httpRequest.cancelRequests(context);
    }

    /**
     * 检查版本
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    public void checkVersion(Context context, String appVersion, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("appVersion", appVersion);
        // The ShareData map is merged after appVersion, so if that map held an appVersion key its
        // value would replace the caller's.
        params.putAll(ShareData.getInstance().getAppInfo("50004"));
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }

    /**
     * 加入班级
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    public void joinClass(Context context, int areaId, int townId, int schoolId, int gradeId, int classId, String phone, String password, String studentName, String teacherPhone, int sex, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The ShareData map is merged first, so each explicit put below wins over any key of the
        // same name from that map.
        params.putAll(ShareData.getInstance().getAppInfo("100043"));
        params.put("areaId", areaId);
        params.put("townId", townId);
        params.put("schoolId", schoolId);
        params.put("gradeId", gradeId);
        params.put("classId", classId);
        params.put("studentName", studentName);
        params.put("teacherPhone", teacherPhone);
        params.put("sex", sex);
        // Phone and password are sent encrypted. If encrypt throws, the stack trace is printed and
        // the request still goes out without the key that failed and any key after it; for
        // example, a failure on phone drops both phone and password.
        try {
            params.put("phone", PasswordEncryptor.encrypt(phone));
            params.put("password", PasswordEncryptor.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 下一步
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    public void next(Context context, String phone, String password, String verifyCode, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Encryption failures are handled as in joinClass: the exception is only printed, so the
        // request can leave without phone or password.
        try {
            params.put("phone", PasswordEncryptor.encrypt(phone));
            params.put("password", PasswordEncryptor.encrypt(password));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.put("verifyCode", verifyCode);
        // Here the ShareData map is merged last, so a key of the same name from it would override
        // phone, password or verifyCode.
        params.putAll(ShareData.getInstance().getAppInfo("100042"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 区域学校接口
     *
     * @param actionType 查询类型
     * @param previousId 上一个查询的id
     */
    public void getAreaSchool(Context context, int actionType, int previousId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Both values go to the server unchanged, with no range check; the parameter doc ties
        // previousId to the preceding query.
        params.put("actionType", actionType);
        params.put("previousId", previousId);
        params.putAll(ShareData.getInstance().getAppInfo("100048"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 班级学生邀请加入列表
     */
    public void inviteJoin(Context context, int classId, String studentId, int isInvited, int isNewStudent, String stuPhoneNum, int studentIdd, String studentName, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100724"));
        params.put("classId", classId);
        params.put("isInvited", isInvited);
        params.put("isNewStudent", isNewStudent);
        params.put("stuPhoneNum", stuPhoneNum);
        // The studentId key is filled from the int studentIdd argument, not from the String
        // studentId parameter.
        params.put("studentId", studentIdd);
        params.put("studentName", studentName);
        // This request goes to HOME_URL, while the join and review calls in this class use
        // LOGIN_URL.
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 我的提交接口
     *
     * @param recordId 申请的id
     */
    public void myJoinList(Context context, int recordId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("recordId", recordId);
        params.putAll(ShareData.getInstance().getAppInfo("100046"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 查询未审核数
     */
    public void unAuditCount(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Only the ShareData map is sent, so the request carries no caller-supplied values.
        params.putAll(ShareData.getInstance().getAppInfo("100047"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 审核接口
     *
     * @param actionType 审核操作
     */
    public void audit(Context context, int actionType, int recordId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // actionType picks the review operation and recordId the application it applies to; both
        // are passed through as given.
        params.put("actionType", actionType);
        params.put("recordId", recordId);
        params.putAll(ShareData.getInstance().getAppInfo("100045"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 待审核申请列表
     *
     * @param studentName 学生姓名
     */
    public void searchJoinList(Context context, String studentName, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The caller's studentName is sent under the key stuName.
        params.put("stuName", studentName);
        params.putAll(ShareData.getInstance().getAppInfo("100044"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 我的加入班级申请列表
     */
    public void applyJoinList(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100050"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 班级邀请列表
     *
     * @param classId 班级id
     */
    public void getAccountGroupList(Context context, int classId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100725"));
        // classId is put after the merge, so it keeps the caller's value even if the ShareData map
        // has a classId key.
        params.put("classId", classId);
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 班级列表
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    public void getClassList(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("50001"));
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }

    /**
     * 获取学生与家长的关系列表
     *
     * @param context  上下文
     * @param callback 回调函数
     */
    public void getRelationList(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100029"));
        httpRequest.get(context, URLHelper.LOGIN_URL, params, callback);
    }

    /**
     * 班级列表
     *
     * @param context  上下文
     * @param gradeId  年级id
     * @param callback 回调函数
     */
    public void getGradeClassList(Context context, int gradeId, int schoolId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();

        // gradeId goes in before the ShareData merge and schoolId after it, so only schoolId is
        // sure to keep the caller's value if the map shares a key.
        params.put("gradeId", gradeId);
        params.putAll(ShareData.getInstance().getAppInfo("50008"));
        params.put("schoolId", schoolId);
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }

    /**
     * 提问类型说明
     */
    public void getFeedBackType(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100721"));
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 我的问题列表
     */
    public void getMyQuestions(Context context, long updateTime, int pageSize, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // updateTime is sent as dt and pageSize as size, both unchecked.
        params.put("dt", updateTime);
        params.put("size", pageSize);
        params.putAll(ShareData.getInstance().getAppInfo("100722"));
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 常见问题帮助列表
     */
    public void getCustomQuestionCommonHelpList(Context context, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.putAll(ShareData.getInstance().getAppInfo("100731"));
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 提交问题信息
     */
    public void sendMyQuestions(Context context, String text, List<Image> images, long typeId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("question", text);
        // The pictures go as JSON text: a form field would carry only each object's name.
        params.put("images", com.alibaba.fastjson.JSON.toJSONString(images));
        // typeId is sent as a long under its own name, with no check against the list from
        // getFeedBackType.
        params.put("typeId", typeId);
        params.putAll(ShareData.getInstance().getAppInfo("100723"));
        httpRequest.get(context, URLHelper.HOME_URL, params, callback);
    }

    /**
     * 绑定角色
     */
    public void bindRole(Context context, long cpId, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("cpId", cpId);
        params.putAll(ShareData.getInstance().getAppInfo("100938"));
        // This is the only method here that sends to BINDUSER_URL.
        httpRequest.get(context, URLHelper.BINDUSER_URL, params, callback);
    }

    /**
     * 错误日志上报接口
     */
    public void errLogUpdate(Context context, String log, int userID, int userType, String area, ResultCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("log", log);
        // The userID argument is sent under the key userId, next to the raw log text, user type
        // and area.
        params.put("userId", userID);
        params.put("userType", userType);
        params.put("area", area);
        params.putAll(ShareData.getInstance().getAppInfo("50007"));
        httpRequest.get(context, URLHelper.BASEDATA_URL, params, callback);
    }
}
