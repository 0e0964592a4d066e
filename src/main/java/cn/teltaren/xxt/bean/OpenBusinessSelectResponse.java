/*
 * One item type, OpenBussinessItem, serves every selection level; items is null until setItems
 * stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 开通业务时可选的城市、区县、学校、班级或业务列表
 */
public class OpenBusinessSelectResponse {

	private List<OpenBussinessItem> items;

	public OpenBusinessSelectResponse() {
	}

	public List<OpenBussinessItem> getItems() {
		return items;
	}

	public void setItems(List<OpenBussinessItem> items) {
		this.items = items;
	}
}
