/*
 * Keeps the conditions as plain Objects, so each reader must cast elements itself; items is null
 * until set.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 任务条件列表（100119），缓存在 CentsCacheUtil
 */
public class CentsTaskConditionBeanList {
	private ArrayList<Object> items;
	public ArrayList<Object> getItems() {
		return items;
	}
	public void setItems(ArrayList<Object> items) {
		this.items = items;
	}
}
