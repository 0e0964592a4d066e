/*
 * Wraps the growth-points history reply as an ArrayList of CentsDetailBean; items is null until
 * set.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 成长值明细列表（100118）
 */
public class CentsDetailBeanList {
	private ArrayList<CentsDetailBean> items;
	public ArrayList<CentsDetailBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<CentsDetailBean> items) {
		this.items = items;
	}
}
