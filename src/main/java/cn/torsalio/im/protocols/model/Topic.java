/*
 * Serializable record of a topic name with its period and seq position. Equality and hashing use
 * only the name, so two instances with different positions count as one key in sets and maps.
 */
package cn.torsalio.im.protocols.model;

import java.io.Serializable;

/**
 * 订阅的主题及其最新消息位置（period-seq）；同名即同一主题
 */
public class Topic implements Serializable {

	private static final long serialVersionUID = 1L;

	private String topic;
	private int period;
	private long seq;

	public Topic() {
	}

	public Topic(String topic, int period, long seq) {
		this.topic = topic;
		this.period = period;
		this.seq = seq;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public long getSeq() {
		return seq;
	}

	public void setSeq(long seq) {
		this.seq = seq;
	}

	@Override
	public boolean equals(Object o) {
		// String.valueOf turns a null name into "null", so two topics with null names are equal,
		// and a null name also equals a topic literally named "null".
		return o instanceof Topic && String.valueOf(topic).equals(String.valueOf(((Topic) o).topic));
	}

	@Override
	public int hashCode() {
		return String.valueOf(topic).hashCode();
	}
}
