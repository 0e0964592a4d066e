/*
 * Course choice with a numeric id and a display name, set through setters; id reads 0 until set.
 */
package cn.teltaren.xxt.bean;

/**
 * 课程
 */
public class KechengItem {

	private int id;
	private String name;

	public KechengItem() {
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
