/*
 * Keeps the news entries as a concrete ArrayList, null until setItems stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/** 列表应答的 items。 */
public class NewsMainItemList {

	private ArrayList<NewsMainItemBean> items;

	public ArrayList<NewsMainItemBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<NewsMainItemBean> items) {
		this.items = items;
	}
}
