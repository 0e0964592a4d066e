/*
 * Fixed type tags that tool-grid and message-list items are matched against as exact strings.
 * MsgItemTypes reuses HOMEWORK_TYPE and CLASS_NOTICE_TYPE, so changing either value here also
 * changes the tags on the message page.
 */
package cn.teltaren.xxt.util;

/**
 * 互动页的工具与消息行的类别（工具表格与消息列表中每项的 "type"）。
 */
public class HuDongUtil {
	public static final String HOMEWORK_TYPE = "homework";
	public static final String NOTICE_TYPE = "notice";
	public static final String CLASS_NOTICE_TYPE = "classNotice";
	public static final String COURSE_TYPE = "course";
	public static final String SCORE_TYPE = "score";
	public static final String ONLINE_TYPE = "online";
	public static final String ALBUM_TYPE = "album";
	public static final String GROWING_TREE_TYPE = "growingTree";
	public static final String LOCATION_TYPE = "location";
	public static final String CLASS_TALK_TYPE = "classTalk";
	public static final String SCIENCE_TYPE = "science";
	public static final String WEEKLY_TYPE = "weekly";
}
