/*
 * Wraps the advertisement list. items is null, not an empty list, until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/** 广告应答（10071）的 items。 */
public class HomeGuangGaoItem {

	private ArrayList<GuangGaoBean> items;

	public ArrayList<GuangGaoBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<GuangGaoBean> items) {
		this.items = items;
	}
}
