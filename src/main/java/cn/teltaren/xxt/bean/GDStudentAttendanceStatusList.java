/*
 * Extends BaseResponse with one student's records. The list starts as an empty ArrayList, so it is
 * never null unless setItems is passed null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个学生的考勤记录列表
 */
public class GDStudentAttendanceStatusList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GDStudentAttendanceStatusBean> items = new ArrayList<GDStudentAttendanceStatusBean>();

	public List<GDStudentAttendanceStatusBean> getItems() {
		return items;
	}

	public void setItems(List<GDStudentAttendanceStatusBean> items) {
		this.items = items;
	}
}
