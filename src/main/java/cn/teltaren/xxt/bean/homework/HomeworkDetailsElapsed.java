/*
 * Pairs a time-taken option id with its label; both are stored as given, with no range on id.
 */
package cn.teltaren.xxt.bean.homework;

/**
 * 作业完成用时选项
 */
public class HomeworkDetailsElapsed {

	private int id;
	private String title;

	public HomeworkDetailsElapsed() {
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
