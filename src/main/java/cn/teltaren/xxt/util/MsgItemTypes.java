/*
 * CLASS_NOTICE and HOMEWORK alias HuDongUtil values, so both pages always share those two tags;
 * CHAT and SMS are defined only here.
 */
package cn.teltaren.xxt.util;

/**
 * 消息页（JXScripListActivity）各行的类别（每项的 "type"）；通知与作业同互动页的 {@link HuDongUtil}。
 */
public class MsgItemTypes {
	public static final String CLASS_NOTICE = HuDongUtil.CLASS_NOTICE_TYPE;
	public static final String HOMEWORK = HuDongUtil.HOMEWORK_TYPE;
	public static final String CHAT = "chat";
	public static final String SMS = "sms";
}
