/*
 * Receives pushed messages; ServiceManager's listener parses content as an IMMessageEntity JSON
 * array.
 */
package cn.torsalio.im.mqtt.manager;

import android.content.Context;

/**
 * 接收推送消息，content 为消息的 JSON 数组
 */
public interface IMMessageListener {
	void receiveMessage(Context context, String content, String bizSystem);
}
