/*
 * Bean pairing one Topic, with its position, and the reporting clientId for a single real-time
 * report.
 */
package cn.torsalio.im.protocols.model;

/**
 * 上报一个主题的当前位置（/up/realTime）
 */
public class UpRealTimePacket {

	private Topic topic;
	private String clientId;

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
