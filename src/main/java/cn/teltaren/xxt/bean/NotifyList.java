/*
 * Wrapper for NotifyListBean entries; items is null until setItems stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 通知列表
 */
public class NotifyList {

	private List<NotifyListBean> items;

	public NotifyList() {
	}

	public List<NotifyListBean> getItems() {
		return items;
	}

	public void setItems(List<NotifyListBean> items) {
		this.items = items;
	}
}
