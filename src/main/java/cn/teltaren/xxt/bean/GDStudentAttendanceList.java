/*
 * Extends BaseResponse with a list of students. items starts as an empty ArrayList, so it is never
 * null unless setItems receives null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 某时段、某类考勤的学生列表
 */
public class GDStudentAttendanceList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GDStudentAttendanceListBean> items = new ArrayList<GDStudentAttendanceListBean>();

	public List<GDStudentAttendanceListBean> getItems() {
		return items;
	}

	public void setItems(List<GDStudentAttendanceListBean> items) {
		this.items = items;
	}
}
