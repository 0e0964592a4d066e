/*
 * Extends BaseResponse with a list that starts as an empty ArrayList. getItems therefore returns
 * non-null unless setItems was given null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 孩子的考勤记录列表
 */
public class GDParentAttendanceList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<GDParentAttendanceBean> items = new ArrayList<GDParentAttendanceBean>();

	public List<GDParentAttendanceBean> getItems() {
		return items;
	}

	public void setItems(List<GDParentAttendanceBean> items) {
		this.items = items;
	}
}
