package app.common;

import cn.teltaren.xxt.config.URLHelper;

public class AppConstants {

    /**
     * The only non-final field here. It is a process-wide switch that starts as false and keeps
     * the last value assigned to it until the process ends.
     */
    public static boolean isEnabled;

    /**
     * Built once, when AppConstants is first initialised, by appending a fixed path to ROOT_URL.
     * The result keeps the root as it stood at that moment.
     */
    public static final String COMPLETE_SIGN_URL = URLHelper.ROOT_URL + "/mobile3/icon_attendance/completeSign.html";
    public static final String AGREEMENT_URL = URLHelper.ROOT_URL + "/mobile3/introduction/agreement.html";

    /**
     * A full external address, query string included. Unlike the two URLs above, it does not
     * depend on ROOT_URL.
     */
    public static final String MSZB_PASS_URL = "http://wap.operator-portal.example/jkportal/everyOnePass?type=mszb10";

    /**
     * APP下载地址
     */
    public static final String APK_DOWNLOAD_URL = "http://www.school-portal.example/upfile/template/app.apk";
    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String THIRD_PARTY_APP_KEY = "YOUR_APP_KEY";
    /**
     * These error codes are kept as strings, so compare them with equals. For example,
     * "-200".equals(code) is true only for that exact text, not for "-200 " or for an int.
     */
    public static final String ERROR_CODE_NEG200 = "-200";
    public static final String ERROR_CODE_NEG100 = "-100";
    public static final String SAMPLE_VIDEO_URL = "http://test.media-host.example/video/f13ff0b9dc1743a88b478ca65ae2e17c";
    public static final String SAMPLE_IMAGE_URL = "https://upload.wikimedia.org/wikipedia/commons/6/6d/Paperflower_--_Bougainvillea_glabra.jpg";
    public static final String SAMPLE_PICTURE_URL = "http://203.0.113.10:8889/mobile3/upfile/picture/new/kyysf.png";
    /**
     * Request codes for the four selection screens. REQUEST_CAPTURE and REQUEST_PICK_IMAGE reuse
     * the values 1 and 2, so an onActivityResult that starts both kinds of screen cannot tell
     * REQUEST_SELECT_ITEM from REQUEST_CAPTURE by the code alone.
     */
    public static final int REQUEST_SELECT_ITEM = 1;
    public static final int REQUEST_SELECT_CLASS = 2;
    public static final int REQUEST_SELECT_SUBJECT = 3;
    public static final int REQUEST_SELECT_DATE = 4;


    /**
     * Intent extra keys. Lookups are exact and case-sensitive, so sender and receiver must both
     * use these constants. Some keys are upper case, such as "IS_SUCCESS" and "URL", while most
     * are lower case.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_GROUP_ID = "groupId";
    public static final String EXTRA_COUNT = "count";
    public static final String EXTRA_POINT = "point";
    public static final String EXTRA_IS_SUCCESS = "IS_SUCCESS";
    public static final String EXTRA_CMD = "cmd";
    public static final String EXTRA_DT = "dt";
    public static final String EXTRA_URL = "URL";
    public static final String EXTRA_MSG = "msg";
    public static final String EXTRA_STATE = "state";
    public static final String EXTRA_CONTENT_MSG = "contentMsg";
    public static final String EXTRA_CHAT_RECORD_FRIEND = "chat_record_friend";
    public static final String EXTRA_LOGIN_TYPE = "type_login";
    public static final String EXTRA_SHOW_WEAK_PWD_DIALOG = "is_show_weak_pwd_dialog";
    public static final String EXTRA_ACCESS_CONTACTS = "access_contacts";
    public static final String EXTRA_USER_ROLE = "user_role";
    public static final String EXTRA_SELECTED_CLASSES = "selected_classes";
    public static final String EXTRA_SELECTED_HOMEWORK_CLASS = "selected_homework_class";
    public static final String EXTRA_SELECTED_SUBJECT = "selected_subject";
    public static final String EXTRA_SELECTED_DATE = "selected_date";
    public static final String EXTRA_SELECTED_CLASSES_ID = "selected_classes_id";
    public static final String EXTRA_SELECTED_INDEX = "selected_index";
    public static final String EXTRA_SELECTED_CLASS_POSITION = "selected_class_position";
    public static final String EXTRA_SELECTED_CLASS_ID = "selected_class_id";
    public static final String EXTRA_SELECTED_CLASS_NAME = "selected_class_name";
    public static final String EXTRA_SELECTED_IMAGES = "selected_images";
    public static final String EXTRA_FROM_TYPE = "from_type";
    public static final String EXTRA_TYPE_ORDER = "type_order";
    public static final String EXTRA_TYPE_PAGE = "type_page";
    public static final String EXTRA_CURRENT_LEVEL = "current_level";
    public static final String EXTRA_CENT_LEVEL = "cent_level";
    public static final String EXTRA_COUNT_CENT = "count_cent";
    public static final String EXTRA_IS_CROP = "is_crop";
    public static final String EXTRA_STATE_EXCHANGED_GOOD = "state_exchanged_good";
    public static final String EXTRA_SHOW_USER_GUIDE = "is_show_user_guide";
    public static final String EXTRA_SHOW_RED_DOT = "IS_SHOW_RED_DOT";

    /**
     * An upper-case key like EXTRA_SHOW_RED_DOT, so looking up "selected_document" would not find
     * this extra.
     */
    public static final String EXTRA_SELECTED_DOCUMENT = "SELECTED_DOCUMENT";

    public static final String EXTRA_SOURCE_TYPE = "source_type";

    /**
     * Its name has no EXTRA_ prefix, but it sits with the extras. Its value is a mixed-case name,
     * so it must also be matched exactly.
     */
    public static final String CONTACTS_INFO_NAME = "ContactsInformation";
    public static final String EXTRA_JAVA_BEAN = "java_bean";
    public static final String EXTRA_JAVA_BEAN_ID = "id_java_bean";
    public static final String EXTRA_JAVA_BEAN_LIST = "java_bean_list";
    public static final String EXTRA_ITEMS = "items";

    /**
     * Text forms of 0 and 1 for comparing string flags with equals, where the int constants below
     * would not match.
     */
    public static final String STR_ZERO = "0";
    public static final String STR_ONE = "1";



    /**
     * Mode values run from 1 to 5 and none is 0, so an int field left at its default of 0 matches
     * no mode.
     */
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_TRIPLE = 3;
    public static final int MODE_QUAD = 4;
    public static final int MODE_QUINT = 5;
    public static final int REQUEST_CODE_112 = 112;

    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;

    public static final int REQUEST_CODE_20 = 20;
    public static final int REQUEST_CODE_21 = 21;
    public static final int REQUEST_CODE_22 = 22;

    public static final int STATUS_ONE = 1;
    public static final int STATUS_TWO = 2;

    /**
     * These result codes share the numbers of REQUEST_CODE_20 to 22. One arrives as resultCode and
     * the other as requestCode, so the parameter, not the number, tells them apart.
     */
    public static final int RESULT_CODE_20 = 20;
    public static final int RESULT_CODE_21 = 21;
    public static final int RESULT_CODE_22 = 22;
    public static final int RESULT_CODE_24 = 24;

    /**
     * These share 1 and 2 with REQUEST_SELECT_ITEM and REQUEST_SELECT_CLASS, and REQUEST_GALLERY
     * shares 102 with REQUEST_CODE_102.
     */
    public static final int REQUEST_CAPTURE = 1;
    public static final int REQUEST_PICK_IMAGE = 2;
    public static final int REQUEST_GALLERY = 102;

    public static final int INDEX_ZERO = 0;
    public static final int INDEX_ONE = 1;
    public static final int INDEX_TWO = 2;
    public static final int INDEX_THREE = 3;

    public static final int STAGE_ONE = 1;
    public static final int STAGE_TWO = 2;
    public static final int STAGE_THREE = 3;
    public static final int STAGE_FOUR = 4;
    public static final int STAGE_FIVE = 5;
    /**
     * A sentinel of -1, below every index and count in this class, meaning nothing is set.
     */
    public static final int NO_VALUE = -1;

    public static final int CHOICE_ONE = 1;
    public static final int CHOICE_TWO = 2;

    public static final int PAGE_TYPE_ONE = 1;
    public static final int PAGE_TYPE_TWO = 2;

    public static final int CATEGORY_ONE = 1;
    public static final int CATEGORY_TWO = 2;
    public static final int CATEGORY_THREE = 3;

    public static final int SIZE_250 = 250;

    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    public static final int TYPE_FOUR = 4;
    public static final int TYPE_FIVE = 5;
    public static final int TYPE_SIX = 6;
    public static final int TYPE_SEVEN = 7;

    public static final int POSITION_ZERO = 0;
    public static final int POSITION_ONE = 1;
    public static final int POSITION_TWO = 2;
    public static final int POSITION_THREE = 3;
    public static final int POSITION_FOUR = 4;
    public static final int POSITION_FIVE = 5;

    public static final int SORT_ONE = 1;
    public static final int SORT_TWO = 2;

    public static final int FILTER_ONE = 1;
    public static final int FILTER_TWO = 2;
    public static final int FILTER_THREE = 3;

    public static final int GRADE_ONE = 1;
    public static final int GRADE_TWO = 2;
    public static final int GRADE_THREE = 3;
    public static final int GRADE_FOUR = 4;

    public static final int COUNT_TEN = 10;

    public static final int EXCHANGE_STATE_ONE = 1;
    public static final int EXCHANGE_STATE_TWO = 2;
    public static final int EXCHANGE_STATE_THREE = 3;
    public static final int EXCHANGE_STATE_FOUR = 4;

    public static final int ROLE_ZERO = 0;
    public static final int ROLE_ONE = 1;
    public static final int ROLE_TWO = 2;

    public static final int MARK_ZERO = 0;
    public static final int MARK_ONE = 1;
    public static final int MARK_TWO = 2;

    public static final int FLAG_ONE = 1;
    public static final int FLAG_ZERO = 0;

    /**
     * These request codes are in no numeric order. All fit in the 16 bits that FragmentActivity
     * allows for requestCode, and any new code must stay between 0 and 65535.
     */
    public static final int REQUEST_CODE_100 = 100;
    public static final int REQUEST_CODE_200 = 200;
    public static final int REQUEST_CODE_201 = 201;
    public static final int REQUEST_CODE_202 = 202;
    public static final int REQUEST_CODE_300 = 300;
    public static final int REQUEST_CODE_400 = 400;
    public static final int REQUEST_CODE_700 = 700;
    public static final int REQUEST_CODE_500 = 500;
    public static final int REQUEST_CODE_600 = 600;
    public static final int REQUEST_CODE_800 = 800;
    public static final int REQUEST_CODE_900 = 900;
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_102 = 102;
    public static final int REQUEST_CODE_103 = 103;

    /**
     * Holds the same value, 101, as REQUEST_CODE_101, so results for both arrive under one
     * requestCode.
     */
    public static final int IMAGE_REQUEST_CODE = 101;
    public static final int IMAGE_COUNT = 3;

    public static final int SHARE_TYPE_ONE = 1;
    public static final int SHARE_TYPE_TWO = 2;
    public static final int SHARE_TYPE_THREE = 3;

    public static final int COUNT_FIVE = 5;

    public static final int SWITCH_OFF = 0;
    public static final int SWITCH_ON = 1;

    /**
     * Custom result codes start at 100, clear of Activity.RESULT_OK (-1) and RESULT_CANCELED (0),
     * so a cancelled screen is never mistaken for one of these.
     */
    public static final int RESULT_CODE_100 = 100;
    public static final int RESULT_CODE_102 = 102;
    public static final int RESULT_CODE_200 = 200;
    public static final int RESULT_CODE_201 = 201;

    /**
     * The -1 at the start of this group, and of the two groups below, marks a value not yet
     * chosen, while real steps count from 0.
     */
    public static final int STEP_NONE = -1;
    public static final int STEP_ZERO = 0;
    public static final int STEP_ONE = 1;
    public static final int STEP_TWO = 2;
    public static final int STEP_THREE = 3;
    public static final int STEP_FOUR = 4;

    public static final int STATE_NONE = -1;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;

    public static final int ORDER_TYPE_NONE = -1;
    public static final int ORDER_TYPE_ONE = 1;
    public static final int ORDER_TYPE_TWO = 2;
    public static final int ORDER_TYPE_THREE = 3;

    /**
     * Same value as INDEX_ZERO and POSITION_ZERO. The names differ, but comparing any pair of them
     * gives true.
     */
    public static final int INDEX_DEFAULT = 0;

    public static final String IMAGE_TYPE_THUMB = "thumb";
    public static final String IMAGE_TYPE_ORIGINAL = "original";


    public static final String SITE_DOMAIN = "school-portal.example";

    public static final String SHARE_URL_SHORT = "http://t.cn/RLi7Ln5";

    public static final String PREF_GUIDE_DZZY = "dzzy_guide";

    /**
     * Preference keys for the last refresh of various data. ContactsLoader writes the contacts key
     * as a "yyyy-MM-dd" string, so a check against it can tell days apart but not times within a
     * day.
     */
    public static final String PREF_REFRESH_GOODS_TIME = "refresh_goods_time";
    public static final String PREF_REFRESH_PRIVILEGE_TIME = "refresh_privilege_time";
    public static final String PREF_REFRESH_CONTACTS_TIME = "refresh_contacts_time";
    public static final String PREF_REFRESH_CP_WHITELIST_TIME = "refresh_cp_whitelist_time";
    public static final String PREF_REFRESH_BUSINESS_URL_TIME = "refresh_business_url_time";
    public static final String PREF_REFRESH_SENSITIVE_WORDS = "refresh_sensitive_words";

    /**
     * Subject names in Chinese, compared as whole strings, so a name with a trailing space or a
     * different character form will not match.
     */
    public static final String SUBJECT_CHINESE = "语文";
    public static final String SUBJECT_MATH = "数学";
    public static final String SUBJECT_ENGLISH = "英语";
    public static final String SUBJECT_SCIENCE = "科学";
    public static final String SUBJECT_PHYSICS = "物理";
    public static final String SUBJECT_CHEMISTRY = "化学";
    public static final String SUBJECT_BIOLOGY_EXPERIMENT = "生物实验";
    public static final String SUBJECT_PE = "体育";
    public static final String SUBJECT_MUSIC = "音乐";
    public static final String SUBJECT_ART = "美术";
    public static final String SUBJECT_BIOLOGY = "生物";
    public static final String SUBJECT_SOCIETY = "社政";
    public static final String SUBJECT_HISTORY = "历史";
    public static final String SUBJECT_GEOGRAPHY = "地理";
    public static final String SUBJECT_POLITICS = "政治";
    public static final String SUBJECT_MORAL_EDUCATION = "德育";
    public static final String SUBJECT_LABOR = "劳动";
    public static final String SUBJECT_COMPUTER = "计算机";

    public static final String SCHEME_UPLOAD_IMAGE = "qtapp://api/uploadImage/";
    public static final String SCHEME_CAMERA = "qtapp://api/camera/";
    public static final String SCHEME_CALL = "qtapp://api/call/";
    public static final String SCHEME_ALERT = "qtapp://api/alert/";
    public static final String SCHEME_TOKEN = "qtapp://api/token/";
    public static final String SCHEME_USERINFO = "qtapp://api/userinfo/";
    public static final String SCHEME_SHARE = "qtapp://api/share/";
    public static final String SCHEME_SAVE = "qtapp://api/save/";
    public static final String SCHEME_APP_INFO = "qtapp://api/appinfo/";
    public static final String SCHEME_NAV = "qtapp://api/nav/";
    public static final String SCHEME_UPDATE = "qtapp://api/update/";
    public static final String SCHEME_CLOSE = "qtapp://api/close/";
    public static final String SCHEME_OPEN_WEBVIEW = "qtapp://api/openwebview/";
    public static final String SCHEME_UPLOAD_IMAGE_CAMERA = "qtapp://api/uploadImageCamera/";
    public static final String SCHEME_GET_CLASSES = "qtapp://api/getClasses/";
    public static final String SCHEME_SHOW_PRODUCT_DETAIL = "qtapp://api/showProductDetailInfo/";
    public static final String SCHEME_THIRD_PARTY_UPLOAD_IMAGE = "qtapp://api/third_party_service/uploadImage/";
    public static final String SCHEME_THIRD_PARTY_CAMERA = "qtapp://api/third_party_service/camera/";
    public static final String SCHEME_THIRD_PARTY_UPLOAD_IMAGE_CAMERA = "qtapp://api/third_party_service/uploadImageCamera/";
    public static final String SCHEME_SWITCH = "qtapp://api/switch/";

    /**
     * Broadcast action strings. A receiver only gets an intent whose action equals its registered
     * string exactly, so both sides must use these fields.
     */
    public static final String ACTION_UPDATE_USER_AVATAR = "cn.teltaren.xxt.update_user_avatar";
    public static final String ACTION_UPDATE_USER_ROLE = "cn.teltaren.xxt.update_user_role";
    // 消息、作业列表有新数据（extra HasDateChange）
    public static final String ACTION_DATA_CHANGE = "cn.teltaren.xxt.ACTION_DATA_CHANGE";
    /**
     * All lower case with no separator between words, unlike ACTION_DATA_CHANGE above.
     */
    public static final String ACTION_REFRESH_CAMERA_UI = "cn.teltaren.xxt.refreshcameraui";

}
