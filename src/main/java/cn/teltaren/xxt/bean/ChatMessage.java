package cn.teltaren.xxt.bean;

import java.io.Serializable;

/** 聊天消息；新闻详情从打开它的消息（extra "chatMsg"）中接过它。 */
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;
}
