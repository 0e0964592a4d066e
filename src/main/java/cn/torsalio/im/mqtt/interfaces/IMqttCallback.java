/*
 * Receives connection loss and incoming messages from an IMqttClient.
 */
package cn.torsalio.im.mqtt.interfaces;

/**
 * 连接断开与消息到达的回调
 */
public interface IMqttCallback {
	void connectionLost(Throwable t);

	void messageArrived(IMqttTopic topic, IMqttMessage message) throws Exception;
}
