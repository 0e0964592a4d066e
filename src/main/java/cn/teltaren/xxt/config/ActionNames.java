package cn.teltaren.xxt.config;

/**
 * 广播动作名。
 */
public final class ActionNames {
    // 收到新消息
    public static final String RECEIVED_ACTION = "cn.teltaren.xxt.RECEIVED_ACTION";
    // 通知角标已清零，更新图标
    public static final String UPDATE_ICON_EMPTY = "cn.teltaren.xxt.UPDATE_ICON_EMPTY";
    // 消息有变化、需要刷新（互动页重读本地消息）
    public static final String MESSAGE_CHANGE_ACTION = "cn.teltaren.xxt.MESSAGE_CHANGE_ACTION";
    public static final String MESSAGE_REFRESH_ACTION = "cn.teltaren.xxt.MESSAGE_REFRESH_ACTION";

    private ActionNames() {
    }
}
