/*
 * Keeps a pushed message's body and state so they can later be turned back into a Smack chat
 * Message.
 */
package cn.teltaren.xxt.xmpp.handler;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.jiveproperties.JivePropertiesManager;

/**
 * 保存下来的一条推送消息：消息体与状态，可还原为 Smack 的 Message 重新放入 MessageStorage。
 */
public class MessageEvent {

	private String body;

	private String state;

	public MessageEvent(String body, String state) {
		this.body = body;
		this.state = state;
	}

	/**
	 * 还原为聊天消息（state 作为消息属性 MessageQueue.STATE）；没有消息体时为 null。
	 */
	public static Message toXmppMessage(MessageEvent event) {
		// Returns null for a null event or a null body, so callers must check the result.
		if (event == null || event.body == null) {
			return null;
		}
		Message message = new Message();
		// Uses the chat type, the same type XmppManager's CHAT filter accepts.
		message.setType(Message.Type.chat);
		message.setBody(event.body);
		// The state property is added only when a state is present.
		if (event.state != null) {
			JivePropertiesManager.addProperty(message, MessageQueue.STATE, event.state);
		}
		return message;
	}
}
