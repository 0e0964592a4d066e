/*
 * Maps chat session and message type strings to small integer codes: getRoleType marks group
 * sessions, and toCategory picks a display category. Neither throws on null input.
 */
package app.common;

/**
 * 聊天记录的类型换算。
 */
public class MessageTypeUtil {

	/** 群聊会话（gChat 及 pz_gChat、ework_gChat、yx_gChat）为 1，其他会话为 0 */
	public static int getRoleType(String sessionType) {
		// The suffix test makes every session type ending in CHAT_TYPE_GROUP count as a group, so
		// prefixed variants match too. A null type gives 0.
		return sessionType != null && sessionType.endsWith(ChatConstants.CHAT_TYPE_GROUP) ? 1 : 0;
	}

	/**
	 * 消息类型对应的显示类别：0 文本、1 图片、2 语音、3 通知、4 作业、5 提醒、6 系统文本、
	 * 7 分享；其他为 -1。
	 */
	public static int toCategory(String type) {
		// The constant is the receiver of equals, so a null type matches nothing and falls through
		// to -1.
		if (ChatConstants.MSG_TYPE_TEXT.equals(type)) {
			return 0;
		} else if (ChatConstants.MSG_TYPE_IMAGE.equals(type)) {
			return 1;
		} else if (ChatConstants.MSG_TYPE_VOICE.equals(type)) {
			return 2;
		} else if (ChatConstants.ICON_NOTICE.equals(type)) {
			return 3;
		} else if (ChatConstants.ICON_HOMEWORK.equals(type) || ChatConstants.ICON_HOMEWORK_EWORK.equals(type)) {
			return 4;
		} else if (ChatConstants.MSG_TYPE_TIPS.equals(type)) {
			return 5;
		} else if (ChatConstants.MSG_TYPE_SYSTEM_TEXT.equals(type)) {
			return 6;
		} else if (ChatConstants.MSG_TYPE_SHARE.equals(type)) {
			return 7;
		}
		return -1;
	}
}
