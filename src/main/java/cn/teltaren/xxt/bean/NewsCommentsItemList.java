/*
 * Keeps the comments as a concrete ArrayList. The field is null until setItems runs, and setItems
 * stores the caller's list itself.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/** 列表应答的 items。 */
public class NewsCommentsItemList {

	private ArrayList<NewsCommentsItemBean> items;

	public ArrayList<NewsCommentsItemBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<NewsCommentsItemBean> items) {
		this.items = items;
	}
}
