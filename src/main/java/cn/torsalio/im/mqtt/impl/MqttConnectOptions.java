package cn.torsalio.im.mqtt.impl;

import cn.torsalio.im.mqtt.interfaces.IMqttConnectOptions;

/**
 * Paho 的连接参数
 */
public class MqttConnectOptions extends org.eclipse.paho.client.mqttv3.MqttConnectOptions implements IMqttConnectOptions {
}
