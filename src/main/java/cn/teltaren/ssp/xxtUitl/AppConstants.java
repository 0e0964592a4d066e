/*
 * Holds the integer codes the chat screens use, plus two lookups that turn wire strings from
 * XmppConstants into those codes. getSessionType maps a packet type to a recent-message category,
 * and getMessageContentType maps a message body type to a layout code. Both start from -1 and keep
 * it when no branch matches. Both call equals on the argument, so a null argument throws
 * NullPointerException instead of returning -1.
 */
package cn.teltaren.ssp.xxtUitl;

/**
 * 存放常用的公用的静态量
 */
public class AppConstants {
    /**
     * 消息是否来自自己，接收的消息，来自自己为YES 接收的消息，来自对放为NO 发送的消息，来自自己为YES 发送的消息，来自对方为NO
     */
    public final static int MESSAGE_RECORD_IS_MINE_YES = 1;
    /**
     * The mine/not-mine flag is stored as 1 or 2 rather than as a boolean, so a zero or any other
     * value matches neither constant.
     */
    public final static int MESSAGE_RECORD_IS_MINE_NO = 2;
    /**
     * 底栏显示最近联系人消息界面的类别
     */
    public final static int RECENT_MESSAGE_CATEGORY_GROUP = 1;// 群聊
    /**
     * Categories 1 to 8 are exactly the values getSessionType can return besides -1.
     */
    public final static int RECENT_MESSAGE_CATEGORY_FRIEND = 2;// 好友私聊
    public final static int RECENT_MESSAGE_CATEGORY_NOTICE = 3;// 通知
    public final static int RECENT_MESSAGE_CATEGORY_HOMEWORK = 4;// 作业
    public final static int RECENT_MESSAGE_CATEGORY_CLASSNOTICE = 5;// 班级通知
    public final static int RECENT_MESSAGE_CATEGORY_SYSTEM = 6;// 系统消息
    public final static int RECENT_MESSAGE_CATEGORY_ELECTRONHOMEWORK = 7;// 电子作业消息
    public final static int RECENT_MESSAGE_CATEGORY_SHARE = 8;// 分享消息
    /**
     * 聊天消息的类别
     */
    public final static int MESSAGE_TYPE_TEXT = 0;// 文字消息
    /**
     * Layout codes run without gaps from 0 (text) to 7 (share), and getMessageContentType returns
     * -1 for anything else; code that uses these as an index must guard against -1 first.
     */
    public final static int MESSAGE_TYPE_IMAGE = 1;// 图片消息
    public final static int MESSAGE_TYPE_RECORD = 2;// 录音消息
    public final static int MESSAGE_TYPE_NOTICE = 3;// 通知消息
    public final static int MESSAGE_TYPE_HOMEWORK = 4;// 作业消息
    public final static int MESSAGE_TYPE_TIPS = 5;// 提醒消息
    public final static int MESSAGE_TYPE_SYSTEM_TEXT = 6;// 系统消息
    public final static int MESSAGE_TYPE_SHARE = 7;// 分享消息

    /**
     * 是否显示发送时间
     */
    public final static int SHOW_SEND_TIME_YES = 1;// 是
    public final static int SHOW_SEND_TIME_NO = 2;// 否

    /**
     * 单条发送的最大字符数
     */
    public final static int MESSAGE_MAX_LENGTH = 200;

    /**
     * 音频的状态
     */
    public final static int MESSAGE_RECORD_STATUS_COMPLETE = 1;// 完成
    /**
     * Recording status codes run from 1 to 4, with failed (2) numbered before start (3), so the
     * numbers do not follow the order of a recording's life.
     */
    public final static int MESSAGE_RECORD_STATUS_FAILED = 2;// 失败
    public final static int MESSAGE_RECORD_STATUS_START = 3;// 开始
    public final static int MESSAGE_RECORD_STATUS_DOING = 4;// 正在加载

    /**
     * 根据XmppConstants.Type获取聊天消息所属类别
     */
    public static int getSessionType(String type) {
        // The -1 default survives any unlisted type, for example TYPE_THREE_YX_CHAT ("yx_chat"),
        // TYPE_CHAT or TYPE_TIPS, none of which has a branch below.
        int sessionType = -1;
        // The last branch compares against MESSAGE_CONTENT_TYPE_SHARE, a body-type string, so a
        // packet whose type is "share" maps to category 8.
        if (type.equals(XmppConstants.TYPE_PRIVATE))
            sessionType = RECENT_MESSAGE_CATEGORY_FRIEND;
        else if (type.equals(XmppConstants.TYPE_GROUP))
            sessionType = RECENT_MESSAGE_CATEGORY_GROUP;
        else if (type.equals(XmppConstants.TYPE_NOTICE))
            sessionType = RECENT_MESSAGE_CATEGORY_NOTICE;
        else if (type.equals(XmppConstants.TYPE_HOMEWORK))
            sessionType = RECENT_MESSAGE_CATEGORY_HOMEWORK;
        else if (type.equals(XmppConstants.TYPE_CLASSNOTICE))
            sessionType = RECENT_MESSAGE_CATEGORY_CLASSNOTICE;
        else if (type.equals(XmppConstants.TYPE_SYSTEM))
            sessionType = RECENT_MESSAGE_CATEGORY_SYSTEM;
        else if (type.equals(XmppConstants.TYPE_ELECTRONHOMEWORK))
            sessionType = RECENT_MESSAGE_CATEGORY_ELECTRONHOMEWORK;
        else if (type.equals(XmppConstants.MESSAGE_CONTENT_TYPE_SHARE))
            sessionType = RECENT_MESSAGE_CATEGORY_SHARE;
        return sessionType;
    }

    /**
     * 根据消息内容的类型获取展示消息的Type，决定消息展示哪种类型布局
     */
    public static int getMessageContentType(String msgType) {
        // Unmatched body types keep -1, for example MESSAGE_CONTENT_TYPE_EWORK_HOMEWORK
        // ("ework_homework"), which has no branch here.
        int content_type = -1;
        // The comparison is case-sensitive, so "TXT" or "Img" falls through to -1.
        if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_TXT)) {
            content_type = MESSAGE_TYPE_TEXT;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_IMG)) {
            content_type = MESSAGE_TYPE_IMAGE;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_VOICE)) {
            content_type = MESSAGE_TYPE_RECORD;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_NOTICE)) {
            content_type = MESSAGE_TYPE_NOTICE;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_HOMEWORK)) {
            content_type = MESSAGE_TYPE_HOMEWORK;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_TIPS)) {
            content_type = MESSAGE_TYPE_TIPS;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_SYSTEM)) {
            content_type = MESSAGE_TYPE_SYSTEM_TEXT;
        } else if (msgType.equals(XmppConstants.MESSAGE_CONTENT_TYPE_SHARE)) {
            content_type = MESSAGE_TYPE_SHARE;
        }
        // Callers must treat -1 as "unknown layout" before they use the value.
        return content_type;
    }
}
