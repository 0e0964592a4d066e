/*
 * The raw bytes of a received MQTT message.
 */
package cn.torsalio.im.mqtt.interfaces;

/**
 * 收到的消息内容
 */
public interface IMqttMessage {
	byte[] getPayload();
}
