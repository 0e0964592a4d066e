/*
 * Wrapper for NotifyPersonBean entries; items is null, not empty, until setItems stores the
 * caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 通知接收人（回执）列表
 */
public class NotifyPersonList {

	private List<NotifyPersonBean> items;

	public NotifyPersonList() {
	}

	public List<NotifyPersonBean> getItems() {
		return items;
	}

	public void setItems(List<NotifyPersonBean> items) {
		this.items = items;
	}
}
