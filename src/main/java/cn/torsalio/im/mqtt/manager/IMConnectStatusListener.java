/*
 * Receives connection status changes as a numeric code and a message.
 */
package cn.torsalio.im.mqtt.manager;

/**
 * 连接状态回调，statusCode 为 ConnectionStatus 的序号
 */
public interface IMConnectStatusListener {
	void onConnectStatusCallBack(int statusCode, String statusMsg);
}
