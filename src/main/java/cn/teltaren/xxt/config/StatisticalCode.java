/*
 * Lists string codes for usage statistics of app features, plus the SharedPreferences key under
 * which the statistical data is kept. Some values repeat command codes in CMDHelper; for example,
 * CODE_MY_CLASS is "10001", the same as CMD_10001, so a bare code does not show which table it
 * came from.
 */
package cn.teltaren.xxt.config;

/**
 * CMD的code统计
 */

public class StatisticalCode {

	/**
	 * SharedPreferences key
	 */
	public static final String SP_KEY = "StatisticalData";
	/** 我的班级统计 **/
	public static final String CODE_MY_CLASS = "10001";
	/**
	 * 老师管理班级统计
	 */
	public static final String CODE_MANAGER_CLASS = "51001";
	/**
	 * 家长提问统计
	 */
	public static final String CODE_PARENT_ASK = "20001";
	/**
	 * 老师回答统计
	 */
	public static final String CODE_TEACHER_ANSWER = "30001";
	/**
	 * 班级相册
	 */
	public static final String CODE_CLASS_ALBUM = "100001";
	/**
	 * 作业功能相关统计
	 */
	public static final String CODE_HW_ENTER = "60001";
	/**
	 * The homework codes after the entry code carry no comment; they share the leading 6 with
	 * CODE_HW_ENTER.
	 */
	public static final String CODE_HW_CONFIRM = "62002";
	public static final String CODE_HW_ENTER_MSG = "62201";
	/**
	 * 通知功能相关统计
	 */
	public static final String CODE_NOTIFY_ENTER = "70001";
	/**
	 * Notice codes follow the same pattern as homework: 70002 comes after the 70001 entry code,
	 * and 71201 sits in a separate 712xx range.
	 */
	public static final String CODE_NOTIFY_CONFIRM = "70002";
	public static final String CODE_NOTIFY_ENTER_MSG = "71201";
	/**
	 * 快捷菜单入口
	 */
	public static final String CODE_MENU = "52001";
	/**
	 * 通讯录
	 */
	public static final String CODE_CONTACTS = "90001";
	/**
	 * 分组聊天
	 */
	public static final String CODE_GROUP_CAHT = "150001";
	/**
	 * 开通业务
	 */
	public static final String CODE_OPEN_BUSINESS = "112001";
	/** 课表 **/
	public static final String CODE_COURSE_SCHEDULE = "160001";
	/** 班级成绩 **/
	public static final String CODE_CHECK_SCORE = "170001";
	/** 成长树 **/
	public static final String CODE_GROW_TREE = "182001";
	/** 到院离院 **/
	public static final String CODE_CZBS = "120001";
	/** 园区活动 **/
	public static final String CODE_HDYW = "130001";
	/** 投保开班 **/
	public static final String CODE_TBKT = "140001";
	/** 全部亮点 **/
	public static final String CODE_ALL_STUDY = "40001";
	/** 成长报告 **/
	public static final String CODE_GROWTH_REPORT = "201001";
	/** 活动 **/
	public static final String CODE_ACTIVITY = "8";
	/** 签到统计CODE **/
	public static final String CODE_ATTENDANCE = "210001";

	/** 成长报告批阅 **/

	public static final String CODE_CZBG = "192001";

}
