/*
 * Wraps a reply of abnormal attendance records on top of BaseResponse. items starts as an empty
 * ArrayList, so it is null only if setItems is given null.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤异常记录列表
 */
public class ZJMAttendanceBeanList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ZJMAttendanceBean> items = new ArrayList<ZJMAttendanceBean>();

	public List<ZJMAttendanceBean> getItems() {
		return items;
	}

	public void setItems(List<ZJMAttendanceBean> items) {
		this.items = items;
	}
}
