package cn.teltaren.ssp.xxtUitl.contact;

/**
 * 通讯录相关的全局状态。
 */
public class Contacts_Utils {

	/** 是否使用 MQTT 推送（退出登录时据此停止推送与统计） */
	public static boolean ISOPENMQTT = true;

	/** 通讯录下载状态：0 未下载，1 已下载，3 下载失败 */
	public static int isloadcontact = 0;

	/** 登录画面置 1 */
	public static int notificationFlag = 0;

	/** 联系人详情：所带班级，逗号分隔 */
	public static StringBuffer suodaibanji = new StringBuffer();

	/** 联系人详情：所带课程，逗号分隔 */
	public static StringBuffer suodaikecheng = new StringBuffer();
}
