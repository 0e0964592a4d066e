/*
 * Wraps the news list. items stays null until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/** 教育资讯列表应答（10073）的 items。 */
public class HomeZhiXunItem {

	private ArrayList<HomeBean> items;

	public ArrayList<HomeBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<HomeBean> items) {
		this.items = items;
	}
}
