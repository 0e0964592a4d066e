/*
 * Implementers get the original request's action and cmd back, so one callback can tell several
 * save requests apart.
 */
package cn.teltaren.xxt.ui;

import java.util.ArrayList;

import cn.teltaren.xxt.bean.ChatMessage;

/**
 * 消息存好后的回调（ChatMessageDao.saveMessages）：带回请求的 action、cmd、存下的消息与类别。
 */
public interface MessageSaveCallBack {

	void onSaveResult(String action, String cmd, ArrayList<ChatMessage> msgList, int type);
}
