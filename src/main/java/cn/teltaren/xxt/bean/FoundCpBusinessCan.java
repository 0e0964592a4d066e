/*
 * Wraps the list of business entries. The list is null, not empty, until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 可开通业务列表（10090）
 */
public class FoundCpBusinessCan {

	private List<FoundCpBusinessCanBean> items;

	public List<FoundCpBusinessCanBean> getItems() {
		return items;
	}

	public void setItems(List<FoundCpBusinessCanBean> items) {
		this.items = items;
	}
}
