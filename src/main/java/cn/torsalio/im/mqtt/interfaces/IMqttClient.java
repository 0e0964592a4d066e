/*
 * MQTT client operations used by the IM layer, with Paho's exception and message types.
 */
package cn.torsalio.im.mqtt.interfaces;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * MQTT 客户端
 */
public interface IMqttClient {
	void setCallback(IMqttCallback callback);

	void connect(IMqttConnectOptions options) throws MqttException;

	boolean isConnected();

	void disconnect() throws MqttException;

	void publish(IMqttTopic topic, MqttMessage message) throws MqttException;

	void subscribe(IMqttTopic[] topics) throws MqttException;

	void unsubscribe(IMqttTopic[] topics) throws MqttException;
}
