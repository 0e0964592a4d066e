/*
 * Serializable title and point-count pair for one growth-value award.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 成长值奖励记录
 */
public class CentAwardRecordsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private int count;

	public CentAwardRecordsBean() {
	}

	public int getCount() {
		return count;
	}

	public String getTitle() {
		return title;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
