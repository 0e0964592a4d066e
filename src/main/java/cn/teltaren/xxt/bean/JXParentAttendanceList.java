/*
 * Serializable response pairing an icNumber string with a list of JXParentAttendanceBean entries.
 * The list starts empty rather than null, and setItems replaces it by reference.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JXParentAttendanceList extends BaseResponse implements Serializable{

	private String icNumber;
	private List<JXParentAttendanceBean> items = new ArrayList<JXParentAttendanceBean>();
	
	public String getIcNumber() {
		return icNumber;
	}

	public List<JXParentAttendanceBean> getItems() {
		return items;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public void setItems(List<JXParentAttendanceBean> items) {
		this.items = items;
	}
	
	
}
