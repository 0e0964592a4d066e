/*
 * Wraps the news-gift list reply. items stays null until set, because no default list is created.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 资讯礼品列表应答（cmd 100711）。 */
public class ZiXunLiPinItemList {

	private List<ZiXunLiPinItemBean> items;

	public List<ZiXunLiPinItemBean> getItems() {
		return items;
	}

	public void setItems(List<ZiXunLiPinItemBean> items) {
		this.items = items;
	}
}
