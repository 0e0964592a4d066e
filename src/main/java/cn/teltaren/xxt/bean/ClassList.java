/*
 * Serializable holder for a list of class items that starts as an empty ArrayList, so getItems
 * returns null only after setItems is given null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表。items 初始为空列表，选择班级时直接往里添加或移除。
 */
public class ClassList implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ClassItem> items = new ArrayList<ClassItem>();

	public ClassList() {
	}

	public List<ClassItem> getItems() {
		return items;
	}

	public void setItems(List<ClassItem> items) {
		this.items = items;
	}
}
