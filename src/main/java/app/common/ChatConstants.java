/*
 * String keys shared by the chat features. They cover the client preference file and its keys, a
 * fixed device id for when none is available, broadcast actions built on one package prefix, and
 * the type strings for messages, chats and icons.
 */
package app.common;

public class ChatConstants {

    /**
     * The preference file name and the keys stored in it. Keys are case-sensitive, so "DEVICE_ID"
     * and "device_id" would be separate entries.
     */
    public static final String PREFS_NAME_CLIENT = "client_preferences";
    public static final String PREF_KEY_VERSION = "VERSION";
    public static final String PREF_KEY_DEVICE_ID = "DEVICE_ID";
    public static final String PREF_KEY_EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";

    /****无唯一标识码时固定的DeviceId***/
    public static final String NO_DEVICE_ID = "-1";//无唯一标识码时固定的DeviceId

    /**
     * Ends with a dot, so each action below reads as this prefix followed directly by its own
     * name.
     */
    public static final String PACKAGE_PREFIX = "cn.teltaren.unifiedplatform.";
    public static final String EXTRA_GROUP_BEAN = "gbean";
    public static final String EXTRA_BODY = "body";

    /**
     * The broadcast strings end in "ACTION_LOGIN_CONFICT" and, further down,
     * "ACTION_TAB_MESSAGE_RED_CANCLE", spelled differently from the field names. Register and send
     * with the fields rather than retyping the text.
     */
    public static final String ACTION_LOGIN_CONFLICT = PACKAGE_PREFIX + "ACTION_LOGIN_CONFICT";//登录冲突广播
    public static final String ACTION_UNAUTHORIZED = PACKAGE_PREFIX + "ACTION_UNAUTHORIZED";
    public static final String ACTION_CONFLICT_RECEIVER = PACKAGE_PREFIX + "ConflictErrorReceiver";//冲突广播
    public static final String ACTION_TAB_MESSAGE_RED_CANCEL = PACKAGE_PREFIX + "ACTION_TAB_MESSAGE_RED_CANCLE";
    public static final String ACTION_TAB_MESSAGE_THREE_PUSH = PACKAGE_PREFIX + "ACTION_TAB_MESSAGE_THREE_PUSH";
    public static final String ACTION_MESSAGE_CHAT = PACKAGE_PREFIX + "ACTION_MESSAGE_CHAT";
    public static final String ACTION_MESSAGE_ARTICLE_SUMMARY_SESSION = PACKAGE_PREFIX + "ACTION_MESSAGE_ARTICLE_SUMMARY_SESSION";
    public static final String ACTION_MESSAGE_SESSION = PACKAGE_PREFIX + "ACTION_MESSAGE_SESSION";
    public static final String ACTION_UPDATE_SESSION = PACKAGE_PREFIX + "ACTION_UPDATE_SESSION";
    public static final String ACTION_MESSAGE_DELETE = PACKAGE_PREFIX + "ACTION_MESSAGE_DELETE";
    /************************消息类型*/
    public static final String MSG_TYPE_TIPS = "tips";
    /**
     * Message type values compared as exact strings; note the hyphen in "system-txt".
     */
    public static final String MSG_TYPE_TEXT = "txt";
    public static final String MSG_TYPE_SYSTEM_TEXT = "system-txt";
    public static final String MSG_TYPE_IMAGE = "img";
    public static final String MSG_TYPE_VOICE = "voice";
    public static final String MSG_TYPE_SHARE = "share";
    public static final String MSG_TYPE_ARTICLE = "article";
    public static final String MSG_TYPE_EXCEPTION = "exception";

    /************************************************聊天分类start**/

    public static final String CHAT_TYPE_CHAT = "chat";
    public static final String CHAT_TYPE_GROUP = "gChat";
    public static final String CHAT_TYPE_PZ = "pz_chat";
    public static final String CHAT_TYPE_PZ_GROUP = "pz_gChat";
    public static final String CHAT_TYPE_HOMEWORK_GROUP = "ework_gChat";
    /**
     * Contains the text of ICON_NOTICE, so a contains or endsWith test for "icon_notice" also
     * matches this chat type; use equals to tell them apart.
     */
    public static final String CHAT_TYPE_SYSTEM_NOTICE = "system-icon_notice";
    public static final String CHAT_TYPE_YX_GROUP = "yx_gChat";
    public static final String CHAT_TYPE_YX = "yx_chat";
    public static final String CHAT_TYPE_CLASS_ATTENDANCE = "classAttendance";
    public static final String CHAT_TYPE_ATTENDANCE_NOTICE = "attendanceNotice";
    public static final String CHAT_TYPE_ARTICLE_SUMMARY = "article_summary";

    public static final String ICON_NOTICE = "icon_notice";
    public static final String ICON_HOMEWORK_EWORK = "ework_homework";
    public static final String ICON_HOMEWORK = "icon_homework";
    /************************************************聊天分类end**/

}
