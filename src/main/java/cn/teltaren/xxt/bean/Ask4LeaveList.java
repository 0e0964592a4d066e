/*
 * Leave-request list response. It inherits state and msg from BaseResponse and adds the requests
 * plus the count of unreviewed ones.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 请假列表（旧版），unReadCount 为未审批条数
 */
public class Ask4LeaveList extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list, so getItems returns a non-null list unless setItems is given null.
	 */
	private ArrayList<Ask4LeaveListBean> items = new ArrayList<Ask4LeaveListBean>();
	private int unReadCount;

	public ArrayList<Ask4LeaveListBean> getItems() {
		return items;
	}

	public void setItems(ArrayList<Ask4LeaveListBean> items) {
		this.items = items;
	}

	public int getUnReadCount() {
		return unReadCount;
	}

	public void setUnReadCount(int unReadCount) {
		this.unReadCount = unReadCount;
	}
}
