/*
 * Bean wrapping the list of topics whose subscriptions are cancelled; the list is null until set.
 */
package cn.torsalio.im.protocols.model;

import java.util.List;

/**
 * 取消订阅主题的指令
 */
public class SubCancelOrder {

	private List<Topic> cancelTopics;

	public List<Topic> getCancelTopics() {
		return cancelTopics;
	}

	public void setCancelTopics(List<Topic> cancelTopics) {
		this.cancelTopics = cancelTopics;
	}
}
