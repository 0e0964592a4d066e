/*
 * Creates an IMqttClient for a broker host, port and client id.
 */
package cn.torsalio.im.mqtt.interfaces;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 创建连到 host:port 的客户端
 */
public interface IMqttClientFactory {
	IMqttClient create(String host, int port, String clientId, IMqttPersistence persistence) throws MqttException;
}
