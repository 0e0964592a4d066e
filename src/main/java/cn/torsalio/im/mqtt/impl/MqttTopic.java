/*
 * Named MQTT topic with a settable QoS that defaults to 1.
 */
package cn.torsalio.im.mqtt.impl;

import cn.torsalio.im.mqtt.interfaces.IMqttTopic;

/**
 * 主题，默认 QoS 1
 */
public class MqttTopic implements IMqttTopic {

	private String name;
	/**
	 * Default QoS 1 means at-least-once delivery.
	 */
	private int qoS = 1;

	public MqttTopic() {
	}

	public MqttTopic(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int getQoS() {
		return qoS;
	}

	public void setQoS(int qoS) {
		this.qoS = qoS;
	}

	@Override
	public String toString() {
		// Returns the bare name, so a topic prints as its name.
		return name;
	}
}
