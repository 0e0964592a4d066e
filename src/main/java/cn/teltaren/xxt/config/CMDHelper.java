/*
 * Collects request command codes as string constants, each value being the digits in its name,
 * grouped under Chinese headings by feature: login, notices, homework, class statistics, visits,
 * parent-child activities, a 101000-series group, statistics and a cloud drive. A code like these
 * is what ShareData.getAppInfo takes as its cmd argument and stores under the "cmd" key of the
 * request map. Because the codes are strings, callers must compare them with equals, and a longer
 * code such as "100011" never matches its shorter prefix "10001".
 */
package cn.teltaren.xxt.config;

public class CMDHelper {

	// 登录
	public static final String CMD_10001 = "10001";
	/**
	 * Six-digit codes that extend the 10001 prefix sit here under the login heading without
	 * comments of their own; only their position ties them to login.
	 */
	public static final String CMD_100011 = "100011";
	public static final String CMD_100012 = "100012";
	public static final String CMD_100013 = "100013";
	public static final String CMD_100017 = "100017";
	public static final String CMD_100018 = "100018";
	public static final String CMD_100019 = "100019";
	public static final String CMD_100020 = "100020";
	public static final String CMD_100021 = "100021";
	public static final String CMD_100022 = "100022";
	public static final String CMD_100026 = "100026";
	public static final String CMD_100027 = "100027";
	public static final String CMD_100028 = "100028";
	public static final String CMD_100029 = "100029";
	public static final String CMD_100033 = "100033";
	public static final String CMD_100035 = "100035";
	// 修改用户信息
	public static final String CMD_10002 = "10002";

	// 用户反馈
	public static final String CMD_10004 = "10004";
	/**
	 * These 10004x codes follow the feedback heading but carry no comment, so only the value,
	 * equal to the name's digits, identifies them in a request.
	 */
	public static final String CMD_100042 = "100042";
	public static final String CMD_100043 = "100043";
	public static final String CMD_100044 = "100044";
	public static final String CMD_100045 = "100045";
	public static final String CMD_100046 = "100046";
	public static final String CMD_100047 = "100047";
	public static final String CMD_100048 = "100048";

	// 登出
	public static final String CMD_10005 = "10005";
	/**
	 * Placed under the logout heading with the 10005 prefix and no comment of its own.
	 */
	public static final String CMD_100050 = "100050";
	// 服务路由
	public static final String CMD_10006 = "10006";

	// 获取用户信息
	public static final String CMD_10007 = "10007";

	// 判断用户是否拥有班级
	public static final String CMD_10008 = "10008";

	// 查询接口信息
	public static final String CMD_10023 = "10023";

	// 修改密码
	public static final String CMD_10024 = "10024";

	// 找回密码
	public static final String CMD_10026 = "10026";

	// 查询作业接口
	public static final String CMD_10042 = "10042";

	// 查询通知列表接口
	public static final String CMD_100510 = "100510";

	// 班级通讯录列表接口
	public static final String CMD_100511 = "100511";

	// 家长提交隐藏或显示
	public static final String CMD_100512 = "100512";

	// 教师拨打电话提醒家长
	public static final String CMD_100514 = "100514";

	// 查询通知详情接口(独立出来)
	public static final String CMD_100513 = "100513";

	// 查询通知列表接口
	public static final String CMD_10051 = "10051";

	// 查询家长反馈接口
	public static final String CMD_10052 = "10052";

	// 提交家长反馈接口
	public static final String CMD_10053 = "10053";

	// 职务列表接口
	public static final String CMD_10054 = "10054";

	// 通知检查接口
	public static final String CMD_10055 = "10055";

	// 通知未检查列表接口
	public static final String CMD_10061 = "10061";

	// 通知已检查列表接口
	public static final String CMD_100610 = "100610";

	// 查询作业详情接口
	public static final String CMD_100611 = "100611";
	/**
	 * Two uncommented codes that continue the 10061x run after the homework detail code 100611.
	 */
	public static final String CMD_100612 = "100612";
	public static final String CMD_100613 = "100613";

	// 幼儿园教师或校长查询通知列表接口
	public static final String CMD_1001010 = "1001010";

	// 幼儿园教师或校长查询已检查列表接口
	public static final String CMD_1001011 = "1001011";
	// 幼儿园教师或校长查询通知详情接口
	public static final String CMD_100104 = "100104";
	// 幼儿园教师或校长提醒检查接口
	public static final String CMD_100105 = "100105";
	// 幼儿园教师或校长通知检查接口
	public static final String CMD_100106 = "100106";
	// 幼儿园教师或校长查询通知检查结果接口
	public static final String CMD_100107 = "100107";
	/**
	 * From here to 100131 the codes have no comments; the kindergarten headings above describe
	 * only 100104 to 100107 and 1001010/1001011.
	 */
	public static final String CMD_100109 = "100109";
	public static final String CMD_100110 = "100110";
	public static final String CMD_100111 = "100111";
	public static final String CMD_100112 = "100112";
	public static final String CMD_100113 = "100113";
	public static final String CMD_100114 = "100114";
	public static final String CMD_100115 = "100115";
	public static final String CMD_100116 = "100116";
	public static final String CMD_100117 = "100117";
	public static final String CMD_100118 = "100118";
	public static final String CMD_100119 = "100119";
	public static final String CMD_100120 = "100120";
	public static final String CMD_100121 = "100121";
	/**
	 * Seven-digit codes are ordered by prefix, not by number: 1001216 is listed before 100122 even
	 * though it is about ten times larger numerically.
	 */
	public static final String CMD_1001216 = "1001216";
	public static final String CMD_1001217 = "1001217";
	public static final String CMD_1001218 = "1001218";
	public static final String CMD_100122 = "100122";
	public static final String CMD_100124 = "100124";
	public static final String CMD_100126 = "100126";
	public static final String CMD_100128 = "100128";
	public static final String CMD_100129 = "100129";
	public static final String CMD_100131 = "100131";

	// 通知页面家长通知接口
	public static final String CMD_10057 = "10057";

	// 教师确认按钮接口
	public static final String CMD_10058 = "10058";

	// 统计查询接口
	public static final String CMD_10064 = "10064";

	// 查询首页统计接口
	public static final String CMD_10021 = "10021";

	// 查询首页统计信息接口（包含家长，老师信息）
	public static final String CMD_100211 = "100211";

	// 获取具体一个班级的信息接口
	public static final String CMD_100214 = "100214";

	// 非智能用户快捷登录
	public static final String CMD_100218 = "100218";
	/**
	 * Uncommented 10022x codes that follow the quick-login code 100218.
	 */
	public static final String CMD_100221 = "100221";
	public static final String CMD_100222 = "100222";
	public static final String CMD_100224 = "100224";
	public static final String CMD_100226 = "100226";
	public static final String CMD_100227 = "100227";
	public static final String CMD_100228 = "100228";
	public static final String CMD_100229 = "100229";

	// 查询班级成绩接口
	public static final String CMD_10066 = "10066";

	// 车辆校验接口
	public static final String CMD_10063 = "10063";

	// 幼儿园成长手册todo:查询孩子成长快照列表
	public static final String CMD_100629 = "100629";
	// 幼儿园成长手册todo:查询某个用户的成长快照详细列表
	public static final String CMD_100630 = "100630";

	// 查询我的任教班级列表接口
	public static final String CMD_10069 = "10069";
	// 查询订购接口
	public static final String CMD_10071 = "10071";
	// 查询授权数据接口
	public static final String CMD_100618 = "100618";
	/**
	 * Uncommented codes placed between the authorisation query 100618 and the app add/remove code
	 * 100614, so the order here is not numeric.
	 */
	public static final String CMD_100625 = "100625";
	public static final String CMD_100626 = "100626";
	// 应用添加删除
	public static final String CMD_100614 = "100614";

	// 应用布局
	public static final String CMD_100615 = "100615";

	// 查询常用应用
	public static final String CMD_100616 = "100616";
	// 查询应用
	public static final String CMD_100617 = "100617";

	// 查询参观列表
	public static final String CMD_10082 = "10082";
	/**
	 * Uncommented 10082x codes that continue after the visit-list code 10082.
	 */
	public static final String CMD_100823 = "100823";
	public static final String CMD_100825 = "100825";
	public static final String CMD_100826 = "100826";
	public static final String CMD_100827 = "100827";
	/**
	 * Five-digit codes again; their place after the 10082x group follows the shared numeric prefix
	 * 1008.
	 */
	public static final String CMD_10084 = "10084";
	public static final String CMD_10085 = "10085";

	/**
	 * These two have no heading; the comment below belongs to 100721 only.
	 */
	public static final String CMD_100717 = "100717";
	public static final String CMD_100720 = "100720";
	// 提交参观通知，作息时间，作息选择接口
	public static final String CMD_100721 = "100721";
	/**
	 * Codes 100722 to 100730 continue the 10072x run without comments.
	 */
	public static final String CMD_100722 = "100722";
	public static final String CMD_100723 = "100723";
	public static final String CMD_100724 = "100724";
	public static final String CMD_100725 = "100725";
	public static final String CMD_100727 = "100727";
	public static final String CMD_100728 = "100728";
	public static final String CMD_100729 = "100729";
	public static final String CMD_100730 = "100730";
	// 获得查看通知信息接口
	public static final String CMD_100731 = "100731";
	// 查询参观时间详情信息
	public static final String CMD_100732 = "100732";
	/**
	 * Uncommented codes that follow the visit-time detail query 100732.
	 */
	public static final String CMD_100733 = "100733";
	public static final String CMD_100734 = "100734";
	// 查询班级亲子活动列表接口
	public static final String CMD_100902 = "100902";
	// 查询亲子活动选择
	public static final String CMD_100903 = "100903";
	// 提交选择亲子活动接口
	public static final String CMD_100910 = "100910";
	/**
	 * Codes from 100911 to 100943 follow the parent-child activity submit code without comments,
	 * so only the value identifies each one.
	 */
	public static final String CMD_100911 = "100911";
	public static final String CMD_100931 = "100931";
	public static final String CMD_100932 = "100932";
	public static final String CMD_100934 = "100934";
	public static final String CMD_100938 = "100938";
	public static final String CMD_100939 = "100939";
	public static final String CMD_100941 = "100941";
	public static final String CMD_100943 = "100943";
	// 获取问卷调查列表
	public static final String CMD_100951 = "100951";
	// 开店宝登录
	public static final String CMD_101000 = "101000";
	// 开店宝聊天接口
	public static final String CMD_101001 = "101001";
	// 开店宝本地接口列表
	public static final String CMD_101002 = "101002";
	// 开店宝 列表
	public static final String CMD_101003 = "101003";
	// 开店宝 详情
	public static final String CMD_101004 = "101004";
	// 开店宝 注册
	public static final String CMD_101005 = "101005";

	/************************** 统计类型 ******************************************/

	// 考勤统计接口
	public static final String CMD_100301 = "100301";
	// 点评统计接口.
	public static final String CMD_100302 = "100302";
	// 点评人点评统计查询接口.
	public static final String CMD_100303 = "100303";
	// 点评人点评统计查询接口（直接查第二层）.
	public static final String CMD_100304 = "100304";
	// 点评人点评统计查询接口（直接查第二层）.
	public static final String CMD_100305 = "100305";

	/************************** 教育云网盘接口 ********************************************/

	/** 查询用户文档列表 **/
	public static final String CMD_50001 = "50001";

	/** 新建文件夹 **/
	public static final String CMD_50002 = "50002";

	/** 删除文件夹或者文档 **/
	public static final String CMD_50004 = "50004";

	/** 重命名文件夹或者文件 **/
	public static final String CMD_50005 = "50005";

	/** 查看文档或者文件夹的复制、剪切记录 **/
	public static final String CMD_50006 = "50006";

	/** 清空文档或者文件夹的复制、剪切记录 **/
	public static final String CMD_50007 = "50007";

	/** 粘贴操作时判断是否已经存在相同的文档或文件夹 **/
	public static final String CMD_50008 = "50008";

	/** 将文档或文件夹的复制记录保存到数据库中 **/
	public static final String CMD_50009 = "50009";

	/** 将文档或文件夹的剪切记录保存到数据库中 **/
	public static final String CMD_50010 = "50010";

	/********************** 教育云网盘接口 ********************************************/

}
