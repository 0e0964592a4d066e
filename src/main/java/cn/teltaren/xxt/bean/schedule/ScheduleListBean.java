/*
 * Has a fixed version id, and courseIds is an ArrayList, which is itself serializable, so a whole
 * day can be written out. The list stays null until it is set.
 */
package cn.teltaren.xxt.bean.schedule;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程表中一天（一列）的课程，courseIds 按节次存放课程id，空字符串表示该节没有课
 */
public class ScheduleListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<String> courseIds;

	public ScheduleListBean() {
	}

	public ArrayList<String> getCourseIds() {
		return courseIds;
	}

	public void setCourseIds(ArrayList<String> courseIds) {
		this.courseIds = courseIds;
	}
}
