/*
 * Wrapper for status entries; items is null until setItems stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 在线状态列表（100222）：items。
 */
public class OnlineStatusList {

	private List<OnlineStatusBean> items;

	public List<OnlineStatusBean> getItems() {
		return items;
	}

	public void setItems(List<OnlineStatusBean> items) {
		this.items = items;
	}
}
