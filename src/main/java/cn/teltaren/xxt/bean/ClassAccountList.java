/*
 * Serializable wrapper around the student account list; items is null until set, so callers must
 * check it before iterating.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 班级的学生账号列表（cmd 100725）。
 */
public class ClassAccountList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ClassAccountBean> items;

	public List<ClassAccountBean> getItems() {
		return items;
	}

	public void setItems(List<ClassAccountBean> items) {
		this.items = items;
	}
}
