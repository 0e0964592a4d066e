/*
 * Holds one class a teacher teaches, its schedule id and a type flag, plus a selection flag used
 * on screen. isSelected is not transient, so it is written out with the other fields whenever the
 * object is serialized. The setter is named setIsSelected, while the getter is isSelected().
 */
package cn.teltaren.xxt.bean.schedule;

import java.io.Serializable;

/**
 * 老师任教的班级及其课程表；type 为 1 表示已设置课程表，0 表示未设置
 */
public class ScheduleTeacherClassListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 班级id */
	private String id;
	private String name;
	/** 课程表id */
	private String courseId;
	private int type;
	/** 选择班级时的选中状态，只在界面上使用 */
	private boolean isSelected;

	public ScheduleTeacherClassListBean() {
	}

	public String getCourseId() {
		return courseId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(int type) {
		this.type = type;
	}
}
