/*
 * Wrapper whose items are PublicCountTypeList entries; null until setItems stores the caller's
 * list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 公众号类别应答（cmd 10027）。 */
public class PublicCountTypeBean {

	private List<PublicCountTypeList> items;

	public List<PublicCountTypeList> getItems() {
		return items;
	}

	public void setItems(List<PublicCountTypeList> items) {
		this.items = items;
	}
}
