/*
 * The connection settings the IM layer sets on an MQTT client.
 */
package cn.torsalio.im.mqtt.interfaces;

/**
 * 连接参数
 */
public interface IMqttConnectOptions {
	void setCleanSession(boolean cleanSession);

	void setUserName(String userName);

	void setPassword(char[] password);

	void setKeepAliveInterval(int keepAliveInterval);
}
