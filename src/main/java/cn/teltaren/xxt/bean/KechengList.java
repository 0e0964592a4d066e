/*
 * Wrapper for a course list; items is null, not empty, until setItems runs.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 课程列表
 */
public class KechengList {

	private List<KechengItem> items;

	public KechengList() {
	}

	public List<KechengItem> getItems() {
		return items;
	}

	public void setItems(List<KechengItem> items) {
		this.items = items;
	}
}
