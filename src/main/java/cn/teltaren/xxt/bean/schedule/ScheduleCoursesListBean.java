/*
 * Holds one course's String id, name, first character and color string. color is kept as text and
 * is not parsed or checked here. firstName is stored separately and is not derived from name.
 */
package cn.teltaren.xxt.bean.schedule;

/**
 * 课程表可选的课程：id、名称、显示用的首字和颜色（如 "#FF8800"）
 */
public class ScheduleCoursesListBean {

	private String id;
	private String name;
	private String firstName;
	private String color;

	public ScheduleCoursesListBean() {
	}

	public String getColor() {
		return color;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
