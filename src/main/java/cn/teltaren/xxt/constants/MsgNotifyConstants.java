/*
 * Action strings for local broadcasts about notices; sender and receiver must use the same
 * constant for the broadcast to match.
 */
package cn.teltaren.xxt.constants;

/**
 * 通知（浙江）的本地广播动作名。
 */
public final class MsgNotifyConstants {
    // 通知未读数已更新
    public static final String ACTION_REFRESH_UNREAD = "cn.teltaren.xxt.msgnotify.ACTION_REFRESH_UNREAD";
    // 收到新通知
    public static final String ACTION_MSG_NOTIFY = "cn.teltaren.xxt.msgnotify.ACTION_MSG_NOTIFY";

    private MsgNotifyConstants() {
    }
}
