/*
 * Serializable response pairing an icNumber string with a list of JXTeacherAttendanceBean entries.
 * The list starts as an empty ArrayList, and setItems swaps in the caller's list by reference.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 考勤排班
 * 
 */
public class JXTeacherttendanceList extends BaseResponse implements Serializable{

	/**
	 * 是否是ic卡号,0是考勤暂无，1是非智能考勤卡用户,其余是卡号
	 */
	private String icNumber;
	private List<JXTeacherAttendanceBean> items = new ArrayList<JXTeacherAttendanceBean>();

	
	/**
	 * Returns the raw string, so special values and real card numbers are told apart by comparing
	 * text.
	 */
	public String getIcNumber() {
		return icNumber;
	}
	
	public List<JXTeacherAttendanceBean> getItems() {
		return items;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public void setItems(List<JXTeacherAttendanceBean> items) {
		this.items = items;
	}

}
