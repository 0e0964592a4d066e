/*
 * Bean pairing a list of topics, each with its position, and the reporting clientId for one
 * periodic report of all topics.
 */
package cn.torsalio.im.protocols.model;

import java.util.List;

/**
 * 定时上报全部主题的位置（/up/spanTime）
 */
public class UpSpanTimePacket {

	private List<Topic> topics;
	private String clientId;

	public List<Topic> getTopics() {
		return topics;
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}
}
