/*
 * Holds the MQTT broker host and port; an unset port stays 0, which IMSDK's check treats as
 * missing.
 */
package cn.torsalio.im.mqtt.manager;

/**
 * MQTT 服务器地址与端口
 */
public class IMConfiguration {

	private String imHost;
	private int imPort;

	public String getImHost() {
		return imHost;
	}

	public void setImHost(String imHost) {
		this.imHost = imHost;
	}

	public int getImPort() {
		return imPort;
	}

	public void setImPort(int imPort) {
		this.imPort = imPort;
	}
}
