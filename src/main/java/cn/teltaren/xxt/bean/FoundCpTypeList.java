/*
 * Wraps the category list. It is null, not an empty list, until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 应用分类列表
 */
public class FoundCpTypeList {

	private List<FoundCpTypeBean> items;

	public List<FoundCpTypeBean> getItems() {
		return items;
	}

	public void setItems(List<FoundCpTypeBean> items) {
		this.items = items;
	}
}
