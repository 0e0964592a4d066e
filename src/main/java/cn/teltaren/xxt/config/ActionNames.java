/*
 * Holds the broadcast action strings as constants, and the private constructor keeps the class
 * from being instantiated. Several names share one value: ACTION_DATA_CHANGED, MESSAGE_CHANGED and
 * MESSAGE_CHANGE_ACTION are all the same string. A receiver registered for any one of them
 * therefore gets broadcasts sent under the others. Every value starts with the app's package
 * prefix, which keeps it apart from other apps' actions.
 */
package cn.teltaren.xxt.config;

/**
 * 广播动作名。
 */
public final class ActionNames {
    // 消息服务（LoadDataService）收的广播：组装首页、新推送（extra "newdata"）、状态、暂停与恢复通知
    public static final String ACTION_LOAD_HOME = "cn.teltaren.xxt.ACTION_LOAD_HOME";
    public static final String ACTION_NEW_DATA = "cn.teltaren.xxt.ACTION_NEW_DATA";
    public static final String ACTION_STATE = "cn.teltaren.xxt.ACTION_STATE";
    public static final String ACTION_PAUSE = "cn.teltaren.xxt.ACTION_PAUSE";
    public static final String ACTION_RESUME = "cn.teltaren.xxt.ACTION_RESUME";
    // 消息服务发出的：首页数据（extra "data"）、消息有变化
    public static final String ACTION_HOME_DATA = "cn.teltaren.xxt.ACTION_HOME_DATA";
    /**
     * Same string as MESSAGE_CHANGED and MESSAGE_CHANGE_ACTION; changing the value of one without
     * the others would split which receivers hear which senders.
     */
    public static final String ACTION_DATA_CHANGED = "cn.teltaren.xxt.MESSAGE_CHANGE_ACTION";
    public static final String MESSAGE_CHANGED = "cn.teltaren.xxt.MESSAGE_CHANGE_ACTION";
    // 广东版消息服务的任务名
    public static final String POST_MESSAGE_EVENT = "cn.teltaren.xxt.POST_MESSAGE_EVENT";
    /**
     * RECEIVE_MESSAGES, POST_MESSAGE_EVENT and TICK each have their own distinct value, so they
     * never match one another.
     */
    public static final String RECEIVE_MESSAGES = "cn.teltaren.xxt.RECEIVE_MESSAGES";
    public static final String TICK = "cn.teltaren.xxt.TICK";
    // 收到新消息
    public static final String RECEIVED_ACTION = "cn.teltaren.xxt.RECEIVED_ACTION";
    // 通知角标已清零，更新图标
    public static final String UPDATE_ICON_EMPTY = "cn.teltaren.xxt.UPDATE_ICON_EMPTY";
    // 消息有变化、需要刷新（互动页重读本地消息）
    public static final String MESSAGE_CHANGE_ACTION = "cn.teltaren.xxt.MESSAGE_CHANGE_ACTION";
    /**
     * Distinct from MESSAGE_CHANGE_ACTION, so receivers of one do not get the other.
     */
    public static final String MESSAGE_REFRESH_ACTION = "cn.teltaren.xxt.MESSAGE_REFRESH_ACTION";
    // 通讯录、学习应用、公众号有变化（浙江版互动页）
    public static final String CONTACTS_CHANGED = "cn.teltaren.xxt.CONTACTS_CHANGED";
    public static final String STUDY_CHANGED = "cn.teltaren.xxt.STUDY_CHANGED";
    public static final String PUBLIC_ACCOUNT_CHANGED = "cn.teltaren.xxt.PUBLIC_ACCOUNT_CHANGED";

    private ActionNames() {
    }
}
