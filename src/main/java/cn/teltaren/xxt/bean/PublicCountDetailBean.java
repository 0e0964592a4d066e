/*
 * Wrapper whose items are PublicCountDetailsList entries; null until setItems stores the caller's
 * list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 公众号列表应答（cmd 10028）。 */
public class PublicCountDetailBean {

	private List<PublicCountDetailsList> items;

	public List<PublicCountDetailsList> getItems() {
		return items;
	}

	public void setItems(List<PublicCountDetailsList> items) {
		this.items = items;
	}
}
