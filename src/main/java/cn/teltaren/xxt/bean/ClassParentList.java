/*
 * Wrapper whose items list stays null until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 班级家长列表的回复。 */
public class ClassParentList {

	private List<ClassParent> items;

	public List<ClassParent> getItems() {
		return items;
	}

	public void setItems(List<ClassParent> items) {
		this.items = items;
	}
}
