/*
 * Wraps homework entries in items; unlike each entry's media lists, items starts null.
 */
package cn.teltaren.xxt.bean.homework;

import java.util.List;

/**
 * 作业列表
 */
public class HomeworkList {

	private List<HomeworkListBean> items;

	public HomeworkList() {
	}

	public List<HomeworkListBean> getItems() {
		return items;
	}

	public void setItems(List<HomeworkListBean> items) {
		this.items = items;
	}
}
