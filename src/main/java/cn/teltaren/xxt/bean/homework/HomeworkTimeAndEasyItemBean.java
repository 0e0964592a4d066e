/*
 * Holds one statistic row exactly as given: percent is a double with no range check, and its scale
 * is not fixed here. users stays one comma-joined string that this class never splits.
 */
package cn.teltaren.xxt.bean.homework;

/**
 * 作业统计的一项：选项名、所占百分比和选择该项的学生（逗号分隔）
 */
public class HomeworkTimeAndEasyItemBean {

	private String title;
	private double percent;
	private String users;

	public HomeworkTimeAndEasyItemBean() {
	}

	public double getPercent() {
		return percent;
	}

	public String getTitle() {
		return title;
	}

	public String getUsers() {
		return users;
	}

	public void setPercent(double percent) {
		this.percent = percent;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUsers(String users) {
		this.users = users;
	}
}
