/*
 * Holds one taught subject's name for a contact's detail view.
 */
package cn.teltaren.xxt.bean;

/**
 * 联系人详情中的任教科目
 */
public class Subjects {

	private String name;

	public Subjects() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
