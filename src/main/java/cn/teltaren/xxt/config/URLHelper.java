/*
 * Builds the server URLs the app calls as static strings, all derived from the address read from
 * the shared config when the class is first initialized. Most endpoints are BASE_URL (the root
 * plus a fixed combine path) followed by a short module segment. Upload and bind endpoints hang
 * directly off ROOT_URL. The score URL alone is computed on each call.
 */
package cn.teltaren.xxt.config;

import cn.teltaren.ssp.config.QtsppApplication;

/**
 * 网络请求 URL 辅助类
 */
public class URLHelper {
    /**
     * Read once at class initialization, so a config address changed later is not seen by any of
     * these fields.
     */
    private static String url = ShareData.getInstance().getConfigRead().getAddress();
    public static String ROOT_URL = url;
    private static String MOBILE_ADS = "/mobile3/pull/combine/";
    public static String BASE_URL = ROOT_URL + MOBILE_ADS;
    private static String LOGIN_MOBILE = "sys";
    public static String SCAN_LOGIN_MOBILE = BASE_URL + "login";   //扫码功能
    private static String MSG_MOBILE = "jxhd";
    private static String CONTACTS_MOBILE = "address";

    private static String HOMESCHOOLE_MOBILE = "html5";
    private static String CLASSALBUM_MOBILE = "albums";//班级相册

    public static String HOME_MOBILE = "main";

    private static String FOUND_MOBILE = "cp";

    private static String CENTS_MOBILE = "cents";
    private static String ATTENDANCE_MOBILE = "attendance";
    private static String SCHOOL_NOTICE = "notice";//校园公告
    private static String SCHEDULE_MOBILE = "timetable";//我的课表
    private static String ACTIVITY_MOBILE = "activity";
    private static String CLASS_LEAVE_MOBILE = "classLeave";//请假
    /**
     * Static fields initialize in declaration order, so each URL must stay below BASE_URL and its
     * suffix field; for root A this gives A + "/mobile3/pull/combine/sys".
     */
    public static String LOGIN_URL = BASE_URL + LOGIN_MOBILE;
    public static String MSG_URL = BASE_URL + MSG_MOBILE;
    public static String CONTACTS_URL = BASE_URL + CONTACTS_MOBILE;
    public static String HOMESCHOOLE_URL = BASE_URL + HOMESCHOOLE_MOBILE;
    public static String FOUND_URL = BASE_URL + FOUND_MOBILE;
    public static String CENT_URL = BASE_URL + CENTS_MOBILE;
    public static String ATTENDANCE_URL = BASE_URL + ATTENDANCE_MOBILE;
    public static String SCHOOL_NOTICE_URL = BASE_URL + SCHOOL_NOTICE;
    public static String SCHEDULE_URL = BASE_URL + SCHEDULE_MOBILE;
    public static String ACTIVITY_URL = BASE_URL + ACTIVITY_MOBILE;
    public static String CLASS_LEAVE_URL = BASE_URL + CLASS_LEAVE_MOBILE;

    public static String HOME_URL = BASE_URL + HOME_MOBILE;

    public static String CLASSALBUM_URL = BASE_URL + CLASSALBUM_MOBILE;

    public static String SENDIMAGE_URL = ROOT_URL + "/mobile3/pull/upload";
    public static String SENDVOICE_URL = ROOT_URL + "/mobile3/pull/upload/audio";
    public static final String BASEDATA_URL = BASE_URL + "basedata";
    public static final String HOMEWORK_URL = BASE_URL + "homework";
    public static String CLASSMANAGER_URL = BASE_URL + "classgroup";
    public static String BINDUSER_URL = ROOT_URL + "/mobile/product/bindUser";


    /**
     * Reads the address type on every call: type 1 switches to a fixed host, any other value keeps
     * ROOT_URL, and the exam-score path is appended either way.
     */
    public static String getSCORE_URL() {
        int type = QtsppApplication.getConfig().getAddressType();
        String url = ROOT_URL;
        if (type == 1) {
            url = "https://www.score-portal.example";
        }
        return url + "/examscore.do?action=index";

    }
}
