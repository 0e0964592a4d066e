/*
 * Bean wrapping the list of topics to add to the subscriptions; the list is null until set.
 */
package cn.torsalio.im.protocols.model;

import java.util.List;

/**
 * 新增订阅主题的指令
 */
public class SubAddOrder {

	private List<Topic> addTopics;

	public List<Topic> getAddTopics() {
		return addTopics;
	}

	public void setAddTopics(List<Topic> addTopics) {
		this.addTopics = addTopics;
	}
}
