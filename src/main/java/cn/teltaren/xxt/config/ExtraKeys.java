/*
 * Intent extra key and value that choose which list a page shows.
 */
package cn.teltaren.xxt.config;

/**
 * 页面间传值的键与取值：ShowMsgAndSmsActivity 按 "type" 选列表（"istudy" 为热门话题，其余为短信箱）。
 */
public final class ExtraKeys {
	public static final String SHOW_TYPE = "type";
	public static final String SHOW_TYPE_MSG = "msg";

	private ExtraKeys() {
	}
}
