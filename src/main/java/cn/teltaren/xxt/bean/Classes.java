/*
 * Holds only a class name; the contact detail bean keeps a list of these.
 */
package cn.teltaren.xxt.bean;

/**
 * 联系人详情中的所在班级
 */
public class Classes {

	private String name;

	public Classes() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
