/*
 * Page names and tip texts shared by the launch helpers; the class holds only string constants.
 * Many constants are aliases with equal values, for example LOGIN, GUEST_LIMIT and GUEST_REDIRECT,
 * so retargeting a page means changing every alias that should follow it. Several values equal
 * entries in RouteConstants, such as CHAT_ACTION and RouteConstants.CHAT, without referring to
 * them.
 */
package cn.teltaren.xxt.util;

/**
 * 页面名称表。
 * <ul>
 * <li>多数值是页面名，{@link Navigator} 以 "&lt;包名&gt;.&lt;页面名&gt;" 为 action 启动，清单需声明该 action；</li>
 * <li>以 "." 开头的值（*_ACTION、SUFFIX、SCAN_KEY、FOCUS_WEB）前面再拼上省份前缀
 * （"gd"、"fj"、"zj"……）作为 action；</li>
 * <li>HOMEWORK_DETAIL_* 与 HOMEWORK_LIST_* 是完整的 action；</li>
 * <li>*_TIP 是提示文字。</li>
 * </ul>
 */
public class PrefKeys {

	// 登录
	public static final String LOGIN = "NewsLoginActivity";
	/**
	 * GUEST_LIMIT and GUEST_REDIRECT repeat LOGIN, and TARGET_BY_ID and PAGE_KEY repeat
	 * DEFAULT_TARGET; changing LOGIN alone leaves the other two on the old page.
	 */
	public static final String GUEST_LIMIT = "NewsLoginActivity";
	public static final String GUEST_REDIRECT = "NewsLoginActivity";
	public static final String DEFAULT_TARGET = "HomeActivity";
	public static final String TARGET_BY_ID = "HomeActivity";
	public static final String PAGE_KEY = "HomeActivity";
	public static final String QR_CODE_PAGE = "CaptureActivity";

	// 通讯录、群组
	public static final String CONTACTS = "ContactsActivity";
	/**
	 * CONTACTS_PAGE repeats CONTACTS and DISCUSSION_GROUP_ADD repeats CREATE_GROUP; GROUP_CHAT and
	 * CLASS_TALK name the same pages as GROUP_CHAT_ACTION and CHAT_ACTION but without the leading
	 * dot, so they can go to Navigator as they are.
	 */
	public static final String CONTACTS_PAGE = "ContactsActivity";
	public static final String CONTACTS_SELECT_PAGE = "GDCentsMemberActivity";
	public static final String CREATE_GROUP = "GroupContactsActivity";
	public static final String DISCUSSION_GROUP_ADD = "GroupContactsActivity";
	public static final String GROUP_DETAIL = "GroupDetailActivity";
	public static final String GROUP_LIST = "GuangdongClassGroupListActivity";
	public static final String GROUP_CHAT = "GruopChatMsgActivity";
	public static final String CLASS_TALK = "CommunicationActivity";
	public static final String CLASS_GROUP_INFO = "ClassInformationActivity";

	// 通知、短信
	public static final String TEACHER_CREATE_NOTIFY = "TeacherCreateMsgNotifyActivity";
	public static final String RECEIVER_CHOOSE = "ContactsClassActivity";
	public static final String TEACHER_MESSAGE = "ParentMsgNotifyListActivity";
	public static final String CLASS_NOTICE = "QTClassNoticeListActivity";
	/**
	 * Same value as CLASS_NOTICE, so both open the same class notice list.
	 */
	public static final String AD = "QTClassNoticeListActivity";
	public static final String SCHOOL_NOTICE_ACTIVITY = "QTSchoolNoticeListActivity";
	public static final String SEND_SMS = "TeacherCreateMsgNotifyActivityFJ";
	public static final String SMS_LIST = "MsgAndSmsHistoryActivity";

	// 作业
	public static final String HOMEWORK = "HomeworkListActivity";
	public static final String HOMEWORK_REPORT_TYPE_ONE = "HomeworkReportActivity";
	public static final String HOMEWORK_REPORT_DEFAULT = "HomeworkDetailsActivity";
	/**
	 * These already hold the package, so they are used as whole actions; passing them to Navigator
	 * would put the package in front a second time. HOMEWORK_LIST_PARENT and HOMEWORK_LIST_TEACHER
	 * are equal, so both roles reach one list page.
	 */
	public static final String HOMEWORK_DETAIL_PARENT = "cn.teltaren.xxt.HomeworkDetailActivity";
	public static final String HOMEWORK_DETAIL_TEACHER = "cn.teltaren.xxt.HomeworkCheckActivity";
	public static final String HOMEWORK_LIST_PARENT = "cn.teltaren.xxt.HomeworkListActivity";
	public static final String HOMEWORK_LIST_TEACHER = "cn.teltaren.xxt.HomeworkListActivity";

	// 图片、相册、圈子
	public static final String IMAGE_VIEWER = "ImagePagerActivity";
	public static final String IMAGE_PREVIEW = "PicturePreviewPagerActivity";
	/**
	 * ALBUM_PICKER, PHOTO_PICKER and LOCAL_PHOTO_SELECTOR name one picker page; GROWING_MOMENT and
	 * jx_OPEN_ALBUM share one album page, and CLASS_PAGE and CREATE_DYNAMIC share another.
	 */
	public static final String ALBUM_PICKER = "PickPictureActivity";
	public static final String PHOTO_PICKER = "PickPictureActivity";
	public static final String LOCAL_PHOTO_SELECTOR = "PickPictureActivity";
	public static final String CAMERA = "SendPicActivity";
	public static final String GROWING_MOMENT = "ClassAlbumActivity";
	public static final String jx_OPEN_ALBUM = "ClassAlbumActivity";
	public static final String CLASS_PAGE = "CreateDyamicActivity";
	public static final String CREATE_DYNAMIC = "CreateDyamicActivity";
	public static final String SEND_DYNAMIC = "CreateTopicActivity";
	public static final String CIRCLE = "GDHomeSchoolRingMainActivity";

	// 发现、学习、业务
	public static final String STUDY = "StudyActivity";
	public static final String FIND_CP_LIST = "FoundActivity";
	public static final String PAGE_FOUND_DETAIL = "FoundDetailActivity";
	public static final String CP_APP_PAGE = "FoundBrowserActivity";
	public static final String CP_DETAIL_PAGE = "ZheJiangFoundDetailActivity";
	public static final String CP_DETAIL_GUANGDONG_PAGE = "GuangdongFoundDetailActivity";
	public static final String BUSINESS_LIST = "BusinessListActivityGz";
	public static final String ORDER_PAGE = "OpenBusinessActivity";

	// 工具、菜单
	public static final String TOOLS_PAGE = "ZJMainToolsActivity";
	public static final String MORE_TOOLS_KEY = "ToolsActivity";
	public static final String MENU_MORE = "MoreActivity";
	public static final String MENU_SERVICE = "JXCustomQuestionMainActivity";
	public static final String PAGE_TOOL1_PHONE = "GdCtdPhoneActivity";
	public static final String PAGE_TOOL1_NO_PHONE = "CTDActivity";
	public static final String PAGE_TOOL2_USER_TYPE1 = "TeacherAttendanceActivity";
	public static final String PAGE_TOOL2_DEFAULT = "ParentAttendanceManagementlActivity";
	public static final String PAGE_TOOL4 = "LeaveListActivity";
	public static final String jx_CLASS_COURSE_TABLE_TYPE = "JXScheduleListActivity";
	public static final String jx_WHERE_ACTIVITY = "KidWhereTipActivity";
	public static final String jx_SCORE_ACTIVITY = "ScoreListActivity";
	public static final String jx_VIDEO_CATEGORY_ACTIVITY = "VideoCategoryActivity";
	public static final String GROWING_TREE = "GrowingTreeActivity";

	// 省份前缀 + 后缀
	public static final String CHAT_ACTION = ".CommunicationActivity";
	/**
	 * Dotted values are appended to a prefix rather than used as page names; Navigator joins
	 * package, dot and name, so ".OrdersActivity" passed there would give a doubled dot.
	 * XXT_ORDER_AND_CENTER_ACTION and SUFFIX are equal.
	 */
	public static final String GROUP_CHAT_ACTION = ".GruopChatMsgActivity";
	public static final String CLASS_NOTICE_ACTION = ".TeacherMsgNotifyListActivity1";
	public static final String NOTICE_CHAT_ACTION = ".LaoshiShuoHistoryActivity";
	public static final String XXT_ORDER_AND_CENTER_ACTION = ".OrdersActivity";
	public static final String SUFFIX = ".OrdersActivity";
	public static final String SCAN_KEY = ".CaptureActivity";
	public static final String FOCUS_WEB = ".BrowserActivity";

	// 提示文字
	public static final String LOGIN_TIP = "请先登录";
	/**
	 * Holds the same text that ToastUtil2.showNoPermission writes out itself, so editing one does
	 * not change the other; Navigator.showTip and showLoginTip display whichever string they are
	 * handed.
	 */
	public static final String NO_PERMISSION_TIP = "您没有权限使用此功能";
}
