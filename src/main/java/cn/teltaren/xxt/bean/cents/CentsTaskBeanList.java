/*
 * Wraps the task list in an items field to match the reply's shape; items stays null until
 * setItems stores a list.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 任务列表（100116/100117）
 */
public class CentsTaskBeanList {
	private ArrayList<CentsTaskBean> items;
	public ArrayList<CentsTaskBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<CentsTaskBean> items) {
		this.items = items;
	}
}
