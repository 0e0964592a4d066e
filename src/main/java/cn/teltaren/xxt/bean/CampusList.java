/*
 * Response carrying today's participant count and the list of posts. items is not initialised, so
 * a response without posts leaves it null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 动态列表（cmd 10041 的回复）：今天参与讨论的人数和动态。
 */
public class CampusList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int circleUsers;
	/**
	 * Null until set; check before iterating.
	 */
	private List<CampusNews> items;

	public int getCircleUsers() {
		return circleUsers;
	}

	public void setCircleUsers(int circleUsers) {
		this.circleUsers = circleUsers;
	}

	public List<CampusNews> getItems() {
		return items;
	}

	public void setItems(List<CampusNews> items) {
		this.items = items;
	}
}
