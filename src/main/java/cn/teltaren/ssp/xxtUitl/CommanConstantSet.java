/*
 * Groups of int and String constants for notification lists, server command results and response
 * keys, subscription and plugin states, per-region user levels, grades and chat group kinds; there
 * are no methods. The same small numbers (1, 2, 3) recur in almost every group, so a value means
 * something only together with the group it is compared against, and plain ints give no check
 * against mixing groups.
 */
package cn.teltaren.ssp.xxtUitl;

/**
 * 存放一些公用的静态常量
 */
public class CommanConstantSet {

    // 我发送的消息列表
    public final static int MSG_NOTIFY_NOTITYPE_NORMAL = 1;// 普通消息
    /**
     * Two notification kinds: 1 is normal and 2 is the public-account (OA) kind.
     */
    public final static int MSG_NOTIFY_NOTITYPE_OA = 2;// 公众号消息

    /**
     * The CMD_100107 filter uses 3 for wait-to-send, while WAIT_TO_SEND_MSG_NOTIFY below is 4; the
     * two sets are separate and must not be swapped.
     */
    public final static int CMD_100107_TYPE_ALL_RECEIVER = 1;// 所有接收人
    public final static int CMD_100107_TYPE_UNRESPONSED = 2;// 未回复
    public final static int CMD_100107_TYPE_WAIT_TO_SEND = 3;// 待发送

    /**
     * Two list selectors for the CMD_10096 command: recent apps (1) and my apps (2).
     */
    public final static int CMD_10096_TYPE_RECENT_CP = 1;// 最近使用的应用
    public final static int CMD_10096_TYPE_MY_CP = 2;// 我使用的应用

    /**
     * Although draft is listed first, the box codes run 1 received, 2 sent, 3 teacher, 4
     * wait-to-send and 5 draft.
     */
    public final static int DRAFT_MSG_NOTIFY = 5;// 草稿
    public final static int RECEVICED_MSG_NOTIFY = 1;// 接收
    public final static int SENDED_MSG_NOTIFY = 2;// 已发送
    public final static int TEACHER_MSG_NOTIFY = 3;// 老师发送消息
    public final static int WAIT_TO_SEND_MSG_NOTIFY = 4;// 待发送

    /**
     * Source codes, where FROM_MSG_SEND is 3 and uses the same meaning as
     * CMD_100107_TYPE_WAIT_TO_SEND.
     */
    public final static int FROM_MSG_NOTIFY = 1;// 消息通报
    public final static int FROM_MSG_CTD = 2;// 群组推送已接收者
    public final static int FROM_MSG_SEND = 3;// 待发送

    /**
     * This reply flag uses 1 and 0, unlike the 1 and 2 yes/no pairs elsewhere such as
     * AppConstants.SHOW_SEND_TIME, so 0 here means "not replied", not "unset".
     */
    public final static int MSG_NOTIFY_RESPONSED = 1;// 已回复
    public final static int MSG_NOTIFY_UNRESPONSED = 0;// 未回复

    // 短信模板ITEM中的检测类型
    public final static int SCORE_SINGLE_SUBJECT = 1;// 单科目检测
    /**
     * Detection scope for template items: 1 is a single subject and 2 is several subjects.
     */
    public final static int SCORE_MULTIPLE_SUBJECT = 2;// 多科目检测

    // 检测项目
    public final static String MSG_SUBJECT_YUWEN = "语文";
    /**
     * These subject constants hold literal Chinese display text rather than codes, so any text
     * match depends on the exact characters.
     */
    public final static String MSG_SUBJECT_SHUXUE = "数学";
    public final static String MSG_SUBJECT_YINGYU = "英语";
    public final static String MSG_SUBJECT_WULI = "物理";
    public final static String MSG_SUBJECT_HUAXUE = "化学";
    public final static String MSG_SUBJECT_SHENGWU = "生物";
    public final static String MSG_SUBJECT_LISHI = "历史";
    public final static String MSG_SUBJECT_DILI = "地理";
    public final static String MSG_SUBJECT_ZHENGZHI = "政治";
    public final static String MSG_SUBJECT_DEYU = "德育";
    public final static String MSG_SUBJECT_LAODONG = "劳动";
    public final static String MSG_SUBJECT_KEXUE = "科学";
    public final static String MSG_SUBJECT_JISUANJI = "计算机";
    public final static String MSG_SUBJECT_YINGYUE = "音乐";
    public final static String MSG_SUBJECT_MEISHU = "美术";
    public final static String MSG_SUBJECT_TIYU = "体育";
    public final static String MSG_SUBJECT_SHENGWUSHIYAN = "生物实验";
    public final static String MSG_SUBJECT_SHEZHENG = "社政";

    /**
     * This limit of 250 is separate from AppConstants.MESSAGE_MAX_LENGTH (200), which XmppUtils
     * uses as the chunk size when splitting a message.
     */
    public final static int MAX_COUNT = 250;

    /**
     * Sentinel for an integer that could not be obtained; test for it explicitly, because -1
     * already means "unknown" in the AppConstants lookups.
     */
    public static final int EMPTY_DATA_ID = -99999; // 无法获取到的整型数字

    // 微校园相关
    // 用户类型
    public static final int XXT_USER_TYPE_TEACHER = 1; // 教师
    /**
     * User types are not contiguous: 1 to 3, then 4 for a public account and 112 for a tourist, so
     * they cannot be range-checked or used as array indexes.
     */
    public static final int XXT_USER_TYPE_PARENT = 2; // 家长
    public static final int XXT_USER_TYPE_STUDENT = 3; // 学生

    public static final int XXT_USER_TYPE_OA = 4; // 公众号
    public static final int XXT_USER_TYPE_TOURIST = 112; // 游客

    // 组类型
    public static final int XXT_GROUP_TYPE_TEACHER = 1; // 老师
    /**
     * The group type values 1, 2, 20, 21 and 22 repeat TEACHERGROUP, PARENTGROUP, CLASSGROUP,
     * CUSTOMGROUP and OFFICEACCOUNTGROUP below; if one set changes without the other, the two
     * disagree.
     */
    public static final int XXT_GROUP_TYPE_PARENT = 2; // 家长
    public static final int XXT_GROUP_TYPE_STUDENT = 3; // 学生
    public static final int XXT_GROUP_TYPE_CLASS = 20; // 班级
    public static final int XXT_GROUP_TYPE_USER_DEFINED = 21; // 自定义
    public static final int XXT_GROUP_TYPE_PUBLIC_NUM = 22; // 公众号

    // 服务器返回cmd命令后，标识请求的结果
    public static final int XXT_CMD_STATE_SUCCESS = 1; // 成功
    /**
     * Only 1 means success; 2 to 4 and 102 are the failure codes named here, and any other value
     * matches none of them.
     */
    public static final int XXT_CMD_STATE_ACCOUNT_OR_PASSWORD_ERR = 2; // 帐号或密码错误
    public static final int XXT_CMD_STATE_LOGIN_TOO_FREQUENTLY = 3; // 频繁登录或请求
    public static final int XXT_CMD_STATE_SESSION_ERR = 4; // 会话错误
    public static final int XXT_CMD_STATE_SENSITIVE = 102; // 含敏感字符

    // 服务器返回cmd后返回的结果里包含一些变量的key

    public final static String SERVER_RESPONCE_STATE = "state";
    public final static String SERVER_RESPONCE_CMD = "cmd";
    public final static String SERVER_RESPONCE_DT = "dt";

    /**
     * Of these keys, businessType, expireDate and isNewAccount feed the subscription state
     * decision described below.
     */
    public final static String SERVER_RESPONCE_CONTENT_MSG = "contentMsg";
    public final static String SERVER_RESPONCE_MSG = "msg";
    public final static String SERVER_RESPONCE_BUSINESSTYPE = "businessType";
    public final static String SERVER_RESPONCE_EXPIREDATE = "expireDate";
    public final static String SERVER_RESPONCE_BUSINESSNAME = "businessName";
    public final static String SERVER_RESPONCE_ISNEWACCOUNT = "isNewAccount";

    // 订购类型
    // 此判断依据 businessType，expireDate
    // 公卓不可订购类型 value 为-1 改类型 对应订购类型判断需加上key：isNewAccount value == 1
    public static final int XXT_CP_STATE_NO_ORDER = 0; // 未订购,未体验
    /**
     * 0 means neither ordered nor tried, and both 3 and 5 end in an order; they differ only in
     * whether a trial came first.
     */
    public static final int XXT_CP_STATE_ORDERED = 1; // 已经订购
    public static final int XXT_CP_STATE_EXPERIENCE = 2; // 正在体验
    public static final int XXT_CP_STATE_EXPERIENCE_ORDER_CONFIRMED = 3; // 已体验同意订购
    public static final int XXT_CP_STATE_EXPERIENCE_EXPIRED = 4; // 已过期
    public static final int XXT_CP_STATE_UNEXPERIENCE_ORDER_CONFIRMED = 5; // 不体验直接订购

    // 插件类型
    public static final int XXT_CP_TYPE_H5_PAGE_LINK = 1; // H5页面插件
    /**
     * Plugin types 5 and 6 carry the same inline comment and differ only by the SYSTEM or APP
     * suffix of their names.
     */
    public static final int XXT_CP_TYPE_QUESTION_ANSWERING = 2; // 答疑
    public static final int XXT_CP_TYPE_SYSTEM_BROWSER = 3; // 系统浏览器
    public static final int XXT_CP_TYPE_ICON_PLUGIN = 4; // 有图标的手机原生插件
    public static final int XXT_CP_TYPE_NO_ICON_PLUGIN_SYSTEM = 5; // 无图标的手机原生插件
    public static final int XXT_CP_TYPE_NO_ICON_PLUGIN_APP = 6; // 无图标的手机原生插件
    public static final int XXT_CP_TYPE_TELTAREN_APP = 7; // 其余自家App

    // 规定cmd 命令号时使用的宏定义
    public static final int ROLE_CAN_USE_OA_TRUE = 1; // 角色能使用公众号
    /**
     * Here true is 1 and false is 0.
     */
    public static final int ROLE_CAN_USE_OA_FALSE = 0; // 角色不能使用公众号

    // 安全卫士相关
    public static final int SECURITY_GUARD_TYPE_BINGING = 1;// 绑定安全卫士
    /**
     * Binding operations: 1 binds, 2 changes the binding and 3 removes it.
     */
    public static final int SECURITY_GUARD_TYPE_BING_CHANGE = 2;// 更改绑定
    public static final int SECURITY_GUARD_TYPE_BING_CANCEL = 3;// 解除绑定

    // 年级
    public static final int XXT_GRADE_ALL = 0; // 全部
    /**
     * 0 selects all grades and is not a grade itself; real grades run from 1 to 4.
     */
    public static final int XXT_GRADE_KINDERGARTEN = 1; // 幼儿园
    public static final int XXT_GRADE_PRIMARY = 2; // 小学
    public static final int XXT_GRADE_JUNIOR_MIDDLE = 3; // 初中
    public static final int XXT_GRADE_HIGH = 4; // 高中

    /**
     * The JX and ZJ level sets are identical (1 to 3), while SD inserts AUTHENTICATED at 2 and
     * shifts BUSINESS to 3 and CP to 4, so a level number must be read with its own region's set.
     */
    public static final int XXT_JX_USER_LEVEL_REGISTERED = 1; // 已注册用户
    public static final int XXT_JX_USER_LEVEL_BUSINESS = 2; // 已认证用户
    public static final int XXT_JX_USER_LEVEL_CP = 3; // 已通过CP认证用户

    public static final int XXT_ZJ_USER_LEVEL_REGISTERED = 1; // 已注册用户
    public static final int XXT_ZJ_USER_LEVEL_BUSINESS = 2; // 已认证用户
    public static final int XXT_ZJ_USER_LEVEL_CP = 3; // 已通过CP认证用户

    public static final int XXT_SD_USER_LEVEL_REGISTERED = 1; // 已注册用户
    public static final int XXT_SD_USER_LEVEL_AUTHENTICATED = 2; // 已认证用户
    public static final int XXT_SD_USER_LEVEL_BUSINESS = 3; // 已通过公临号认证用户
    public static final int XXT_SD_USER_LEVEL_CP = 4; // 已通过公临号认证用户

    /**
     * The GD set differs again: 3 is CP here but BUSINESS in SD, and GD adds AUTHENTICATED at 4
     * and GRADUATE at 5.
     */
    public static final int XXT_GD_USER_LEVEL_REGISTERED = 1; // 未认证用户
    public static final int XXT_GD_USER_LEVEL_BUSINESS = 2; //已注册用户
    public static final int XXT_GD_USER_LEVEL_CP = 3; //业务用户
    public static final int XXT_GD_USER_LEVEL_AUTHENTICATED = 4; //已认证用户
    public static final int XXT_GD_USER_LEVEL_GRADUATE = 5; //已毕业用户

    /**
     * GD verification states start at 15, so they never collide with GD levels 1 to 5.
     */
    public static final int XXT_GD_USER_STATE_CONFIRMING = 15; //认证中
    public static final int XXT_GD_USER_STATE_CONFIRM_REFUSED = 16; //认证未通过
    public static final int XXT_GD_USER_STATE_CONFIRMED = 17; //已认证

    /**
     * Online is 1 and offline is 2; 0 matches neither.
     */
    public final static int XXT_USER_ONLINE = 1;
    public final static int XXT_USER_OFFLINE = 2;
    /**
     * Refresh direction: 1 is pull-down refresh and 2 is pull-up to load more.
     */
    public final static int PULL_DOWN_REFRESH = 1;// 刷新下拉
    public final static int PULL_UP_MORE = 2;// 刷新上拉

    /**
     * The tourist level is 0, below every regional level (which all start at 1); it differs from
     * XXT_USER_TYPE_TOURIST (112), which is a user type, not a level.
     */
    public final static int XXT_USER_LEVEL_TOURIST = 0; // 游客用户

    /**
     * These two are string keys rather than numeric codes, so their exact text is what matches.
     */
    public final static String DZZY_GUIDE = "dzzy_guide";// 首次进入电子作业引导页面
    public final static String CHAT_RECORD_FRIEND = "chat_record_friend";

    /* 聊天组类型 */
    public final static int COMMON = 1;
    public final static int IMPORTANT = 2;
    public final static int URGENT = 3;

    /**
     * TEACHERGROUP, PARENTGROUP, CLASSGROUP and CUSTOMGROUP repeat the XXT_GROUP_TYPE values; this
     * set has no student (3) entry.
     */
    public final static int TEACHERGROUP = 1;
    public final static int PARENTGROUP = 2;
    public final static int CLASSGROUP = 20;
    public final static int CUSTOMGROUP = 21;

    public final static int OFFICEACCOUNTGROUP = 22;
    /**
     * FAMILYGROUP (24) has no counterpart among the XXT_GROUP_TYPE values, and 23 appears in
     * neither set.
     */
    public final static int FAMILYGROUP = 24;

}
