/*
 * Extends BaseResponse with two lists of the same element type, BusynessPassItem. Neither list is
 * initialized here, so either may be null rather than empty when absent.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/**
 * 业务列表（10093）的返回：已审核（passedItems）与未审核（noPassItems）的业务。
 */
public class GzBusynessList extends BaseResponse {

	private static final long serialVersionUID = 1L;
	private ArrayList<BusynessPassItem> passedItems;
	private ArrayList<BusynessPassItem> noPassItems;

	public ArrayList<BusynessPassItem> getPassedItems() {
		return passedItems;
	}

	public void setPassedItems(ArrayList<BusynessPassItem> passedItems) {
		this.passedItems = passedItems;
	}

	public ArrayList<BusynessPassItem> getNoPassItems() {
		return noPassItems;
	}

	public void setNoPassItems(ArrayList<BusynessPassItem> noPassItems) {
		this.noPassItems = noPassItems;
	}
}
