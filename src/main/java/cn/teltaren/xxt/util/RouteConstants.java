/*
 * A second table of page names for RouteNavigator and Navigator.buildAction, holding only string
 * constants. Some values match PrefKeys entries, such as LOGIN, the homework actions and the chat
 * and group chat suffixes, but are declared separately, so a change made in one table does not
 * reach the other.
 */
package cn.teltaren.xxt.util;

/**
 * 页面名称表。
 * <ul>
 * <li>多数值是页面名，{@link RouteNavigator}、{@link Navigator#buildAction} 以
 * "&lt;包名&gt;.&lt;页面名&gt;" 为 action，清单需声明该 action；</li>
 * <li>以 "." 开头的值前面再拼上省份前缀（"gd"、"fj"、"zj"……）作为 action；</li>
 * <li>*_HOMEWORK_DETAIL、*_HOMEWORK_LIST 是完整的 action。</li>
 * </ul>
 */
public class RouteConstants {

	public static final String LOGIN = "NewsLoginActivity";

	// 成长值
	public static final String CENTS_STORE = "GDCentsExchangeActivity";
	public static final String CENTS_PRINCIPLE = "CentsPrincipleActivity";
	public static final String EXCHANGE_RECORD = "GDCentsRecordActivity";
	public static final String GIFT_GIVEN = "GDCentsGivenActivity";
	public static final String MAKE_CENTS = "GainCentActivity";
	public static final String SHARE = "SharePopup";

	// 通知
	public static final String CREATE_MSG_NOTIFY = "TeacherCreateMsgNotifyActivityZJM";
	public static final String CHOOSE_RECEIVER = "ContactsActivityMsgnotifyFJ";
	/**
	 * GROUP_CHOICE_ACTIVITY repeats CHOOSE_RECEIVER, and CLASS_CIRCLE repeats CIRCLE_PAGE, so each
	 * pair opens one page.
	 */
	public static final String GROUP_CHOICE_ACTIVITY = "ContactsActivityMsgnotifyFJ";

	// 发现、圈子、话题
	public static final String CIRCLE_PAGE = "JxCircleActivity";
	public static final String CLASS_CIRCLE = "JxCircleActivity";
	public static final String STUDY_PAGE = "JxStudyActivity";
	public static final String FOCUS_PAGE = "JxGuanZhuActivity";
	public static final String PUBLISH_TOPIC = "CreateTopicActivity";
	public static final String EXPERT_ONLINE_ENTRY = "ExpertOnlineActivity";
	public static final String ACTIVE_ROUTE = "ActionActivity";

	// 考勤
	public static final String ATTENDANCE_EXCEPTION = "ZJMTeacherAttendanceExceptionActivity";

	// 省份前缀 + 后缀（通知栏消息打开的页面）
	public static final String CHAT = ".CommunicationActivity";
	/**
	 * Dotted values are appended to a prefix; NOTICE_LIST differs from
	 * PrefKeys.CLASS_NOTICE_ACTION, so the two tables reach different notice pages.
	 */
	public static final String GROUP_MESSAGE_LIST = ".GruopChatMsgActivity";
	public static final String NOTICE_LIST = ".TeacherMsgNotifyListActivityGD";
	public static final String NOTICE_REPLY = ".LaoshiShuoHistoryActivity";
	public static final String EVENT_LIST = ".HuoDongListActivity";
	public static final String ALBUM = ".ClassAlbumActivity";
	public static final String SHARED_RESOURCES = ".ShareDocumentListActivity";
	public static final String VOTE = ".VoteListActivity";

	// 完整 action
	public static final String TEACHER_HOMEWORK_DETAIL = "cn.teltaren.xxt.HomeworkCheckActivity";
	/**
	 * These already hold the package and are used as whole actions; TEACHER_HOMEWORK_LIST and
	 * PARENT_HOMEWORK_LIST are equal.
	 */
	public static final String PARENT_HOMEWORK_DETAIL = "cn.teltaren.xxt.HomeworkDetailActivity";
	public static final String TEACHER_HOMEWORK_LIST = "cn.teltaren.xxt.HomeworkListActivity";
	public static final String PARENT_HOMEWORK_LIST = "cn.teltaren.xxt.HomeworkListActivity";
}
