/*
 * An MQTT topic name with the QoS used to publish to or subscribe it.
 */
package cn.torsalio.im.mqtt.interfaces;

/**
 * 主题名与服务质量
 */
public interface IMqttTopic {
	String getName();

	int getQoS();
}
