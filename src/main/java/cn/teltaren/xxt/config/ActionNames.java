package cn.teltaren.xxt.config;

/**
 * 广播动作名。
 */
public final class ActionNames {
    // 收到新消息
    public static final String RECEIVED_ACTION = "cn.teltaren.xxt.RECEIVED_ACTION";
    // 通知角标已清零，更新图标
    public static final String UPDATE_ICON_EMPTY = "cn.teltaren.xxt.UPDATE_ICON_EMPTY";
    // 本地消息有变化，列表重读
    public static final String ACTION_MESSAGE_REFRESH = "cn.teltaren.xxt.MESSAGE_REFRESH_ACTION";

    private ActionNames() {
    }
}
