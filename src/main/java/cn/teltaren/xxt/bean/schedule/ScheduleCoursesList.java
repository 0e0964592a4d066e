/*
 * Wraps the selectable courses in a field named courses rather than items; it stays null until
 * setCourses stores a list.
 */
package cn.teltaren.xxt.bean.schedule;

import java.util.ArrayList;

/**
 * 课程表可选的课程列表
 */
public class ScheduleCoursesList {

	private ArrayList<ScheduleCoursesListBean> courses;

	public ScheduleCoursesList() {
	}

	public ArrayList<ScheduleCoursesListBean> getCourses() {
		return courses;
	}

	public void setCourses(ArrayList<ScheduleCoursesListBean> courses) {
		this.courses = courses;
	}
}
