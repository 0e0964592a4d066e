/*
 * Static fields shared across the whole process: fixed tool-type codes, and mutable values that
 * screens set for each other. Nothing is synchronized or reset here, so a value stays until some
 * code overwrites it, and reference fields start as null, ints as 0 and booleans as false.
 */
package cn.teltaren.xxt.util;

import java.util.List;

import cn.teltaren.xxt.bean.ChatMessage;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.MsgList;
import cn.teltaren.xxt.bean.PublicCountDetailsList;

/**
 * 进程内共享的界面状态与页面间传递的数据（静态字段，不做同步）。
 */
public class GlobalState {

	/** 互动页工具项的类型 */
	public static final String TOOL_TYPE_HOMEWORK = "0";
	/**
	 * The codes are strings and are not consecutive. They must match the tool type values exactly
	 * as strings.
	 */
	public static final String TOOL_TYPE_COURSE = "2";
	public static final String TOOL_TYPE_SCORE = "3";
	public static final String TOOL_TYPE_ALBUM = "4";
	public static final String TOOL_TYPE_GROUP_CHAT = "5";
	public static final String TOOL_TYPE_SEND_NOTICE = "7";
	public static final String TOOL_TYPE_GROWTH_TREE = "8";
	public static final String TOOL_TYPE_ANNOUNCEMENT = "10";
	public static final String TOOL_TYPE_CHECK_ATTENDANCE = "26";
	public static final String TOOL_TYPE_CLICK_TEL = "27";
	public static final String TOOL_TYPE_SEND_NOTICE_SMS = "28";
	public static final String TOOL_TYPE_ATTENDANCE = "29";
	public static final String TOOL_TYPE_HOT_ACTIVITY = "30";

	/** 页面间传递的消息列表 */
	public static List<ChatMessage> chatMessages;
	/**
	 * Each list is replaced as a whole by whichever screen sets it last, and the receiving screen
	 * reads whatever is there.
	 */
	public static List<ChatMessage> groupMessages;
	public static List<ChatMessage> groupChatMessages;
	public static List<ChatMessage> publicAccountMessages;
	public static MsgList msgList;
	public static PublicCountDetailsList publicAccount;
	public static ClassList classList;
	/**
	 * A StringBuffer, so appends through this field change text that every reader of it sees.
	 */
	public static StringBuffer selectedNames;
	/**
	 * Typed as Object, so readers have to cast it to the type the writer put in.
	 */
	public static Object cachedData;

	/** 当前聊天对象名；置 finishChat 后聊天页在恢复时关闭 */
	public static String chatTitle;
	public static boolean finishChat;

	/** 应用已离开前台（消息服务据此在返回时刷新用户信息） */
	public static boolean appExited;
	/** 为 true 时新消息通知推迟发出 */
	public static boolean delayNotify;

	/** 通讯录的加载、同步、请求状态与选择方式 */
	public static int contactsState;
	public static int contactsLoadState;
	public static int contactsSyncState;
	public static int contactsRequestState;
	public static int contactsPickMode;
	public static int contactsMode;
	/**
	 * Starts false. Nothing here sets it, so it only changes when some caller assigns it.
	 */
	public static boolean contactsLoaded;
	/** 为 1 时班级成员数待刷新（通讯录重新下载后） */
	public static int updateMemberCount;

	/** 各页面的前台、加载、模式标志 */
	public static int pageFlag;
	/**
	 * Plain ints that start at 0. Their values mean only what the screens reading and writing them
	 * agree on.
	 */
	public static int currentPage;
	public static int groupListMode;
	public static int classGroupMode;
	public static int sessionState;
	public static int loadState;
	public static int messagePageVisible;
	public static int messageListState;
	public static int huDongPageState;
	/**
	 * huDongPageState and hudongPageState are two separate fields. A value written to one is not
	 * seen through the other.
	 */
	public static int hudongPageState;
	public static int ziXunListForeground;
	public static int refreshFlag;
	/**
	 * Starts false, like every boolean here, until some screen sets it.
	 */
	public static boolean skipRestartRefresh;
}
