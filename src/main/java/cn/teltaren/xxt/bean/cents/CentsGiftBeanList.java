/*
 * Wraps the gift list reply as an ArrayList of CentsGiftBean; items is null until set.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 礼品列表（1001110）
 */
public class CentsGiftBeanList {
	private ArrayList<CentsGiftBean> items;
	public ArrayList<CentsGiftBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<CentsGiftBean> items) {
		this.items = items;
	}
}
