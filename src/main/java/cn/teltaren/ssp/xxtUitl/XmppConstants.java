/*
 * String constants for the long-lived chat connection: setting keys, a service name, broadcast
 * action names, data keys, the packet and body type strings the server sends, and push-related
 * keys. AppConstants.getSessionType and getMessageContentType compare incoming strings against the
 * TYPE_ and MESSAGE_CONTENT_TYPE_ values here with case-sensitive equals. Those values must
 * therefore stay exactly as the server sends them.
 */
package cn.teltaren.ssp.xxtUitl;

/**
 * 跟长链接相关的静态常量都放这个类里面
 */
public class XmppConstants {
    /**
     * Each of these keys holds its own name as its value, so they are lookup keys, not settings.
     */
    public static final String XMPP_USERNAME = "XMPP_USERNAME";
    public static final String XMPP_PASSWORD = "XMPP_PASSWORD";
    public static final String XMPP_HOST = "XMPP_HOST";
    public static final String XMPP_PORT = "XMPP_PORT";
    public static final String API_KEY = "API_KEY";
    public static final String VERSION = "VERSION";

    /**
     * The service is named by a String, so nothing checks at compile time that a class with this
     * name exists.
     */
    public static final String SERVICE_NAME = "cn.teltaren.xxt.xmpp.XmppManagerService";
    public static final String SHARED_PREFERENCE_NAME = "client_preferences";
    /**
     * Actions are told apart only by their full text, so every value must be unique.
     */
    public static final String ACTION_MESSAGE_NOTICE = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_NOTICE"; // 通知
    public static final String ACTION_MESSAGE_HOMEWORK = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_HOMEWORK"; // 作业
    public static final String ACTION_MESSAGE_PRIVATE = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_PRIVATE";
    public static final String ACTION_MESSAGE_GROUP = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_GROUP";
    public static final String ACTION_MESSAGE_CLASSNOTICE = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_CLASSNOTICE";
    public static final String ACTION_MESSAGE_SYSTEM = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_SYSTEM";
    public static final String MESSAGE_PUSH = "cn.teltaren.xxt.xmpp.action.MESSAGE_PUSH";


    public final static String ACTION_TAB_MESSAGE_CHATMSG = "cn.teltaren.xxt.xmpp.action.ACTION_TAB_MESSAGE_CHATMSG";
    public static final String ACTION_MESSAGE_DELETE = "cn.teltaren.xxt.xmpp.action.ACTION_MESSAGE_DELETE";
    // 在另一地点登录
    public static final String ACTION_LOGIN_CONFICT = "cn.teltaren.xxt.xmpp.ACTION_LOGIN_CONFICT";
    public static final String ACTION_UNAUTHORIZED = "cn.teltaren.xxt.xmpp.ACTION_UNAUTHORIZED";
    public static final String ACTION_TAB_MESSAGE_RED_CANCLE = "cn.teltaren.xxt.xmpp.action.ACTION_TAB_MESSAGE_RED_CANCLE";
    public final static String ACTION_TAB_MESSAGE_THREE_PUSH = "cn.teltaren.xxt.xmpp.action.ACTION_TAB_MESSAGE_THREE_PUSH";

    public static final String ACTION_XMPP_CONFLICT_ERROR = "cn.teltaren.xxt.xmpp.ConflictErrorReceiver";
    /**
     * DATA_ keys name the values carried with a message event: its target, its chat type, its
     * command type, its returned state and its JSON.
     */
    public static final String DATA_MESSAGE_TO = "data_message_to";
    public static final String DATA_MESSAGE_TYPE = "data_message_type";// 聊天类型
    public static final String DATA_MESSAGE_ACTION = "data_message_action";// 指令类型
    public static final String DATA_MESSAGE_STATE = "data_message_state";// 指令返回状态
    public static final String DATA_NOTIFY_JSON = "data_notify_json";// 聊天消息和通知消息
    public static final String LAST_MESSAGE_COUNT = "last_message_count";

    /**
     * STATE has the same text, "state", as CommanConstantSet.SERVER_RESPONCE_STATE.
     */
    public static final String BODY = "body";// 消息体
    public static final String STATE = "state";// 指令接收状态
/*--------------------------------------以下是服务器返回的加包类型-----------------------------*/
    public final static String TYPE_PRIVATE = "chat";
    /**
     * Matching is exact, so "gchat" would not equal "gChat" and getSessionType would return -1;
     * TYPE_THREE_YX_CHAT, TYPE_THREE_YX_GCHAT, TYPE_CHAT, TYPE_EXCEPTION and TYPE_TIPS have no
     * branch there and also give -1.
     */
    public final static String TYPE_GROUP = "gChat";
    public final static String TYPE_NOTICE = "notice";// 通知消息：此类消息只需要提醒，不做其它处理
    public final static String TYPE_HOMEWORK = "homework";// 作业消息
    public final static String TYPE_CLASSNOTICE = "classNotice";// 班级通知
    public final static String TYPE_SYSTEM = "system-notice";// 系统消息
    public final static String TYPE_ELECTRONHOMEWORK = "ework_gChat";// 电子作业消息
    public final static String TYPE_THREE_YX_CHAT = "yx_chat";// 三网消息
    public final static String TYPE_THREE_YX_GCHAT = "yx_gChat";// 三网消息
    public static final String TYPE_CHAT = "chatMsg";
    public static final String TYPE_EXCEPTION = "exception";
    public static final String TYPE_TIPS = "tips";// 提醒

    /**
     * "notice", "homework" and "tips" are the same strings as TYPE_NOTICE, TYPE_HOMEWORK and
     * TYPE_TIPS, so the same text can arrive either as a packet type or as a body type.
     */
    public final static String MESSAGE_CONTENT_TYPE_TXT = "txt";
    public final static String MESSAGE_CONTENT_TYPE_IMG = "img";
    public final static String MESSAGE_CONTENT_TYPE_VOICE = "voice";
    public final static String MESSAGE_CONTENT_TYPE_NOTICE = "notice";
    public final static String MESSAGE_CONTENT_TYPE_HOMEWORK = "homework";
    public final static String MESSAGE_CONTENT_TYPE_SHARE = "share";// 分享
    public final static String MESSAGE_CONTENT_TYPE_EWORK_HOMEWORK = "ework_homework";
    public final static String MESSAGE_CONTENT_TYPE_TIPS = "tips";
    public final static String MESSAGE_CONTENT_TYPE_SYSTEM = "system-txt";

    //推送相关所用参数
    public final static String DEFAULT_INIT_STATUS = "-1";
    public final static String NOTIFICATION_ICON = "NOTIFICATION_ICON";
    public final static String EMULATOR_DEVICE_ID = "EMULATOR_DEVICE_ID";
    public final static String DEVICE_ID = "DEVICE_ID";

}
