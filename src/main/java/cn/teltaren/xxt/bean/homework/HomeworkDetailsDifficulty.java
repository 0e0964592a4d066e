/*
 * Pairs an option id with its display title; id defaults to 0 and title to null until set.
 */
package cn.teltaren.xxt.bean.homework;

/**
 * 作业未完成原因选项
 */
public class HomeworkDetailsDifficulty {

	private int id;
	private String title;

	public HomeworkDetailsDifficulty() {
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
