/*
 * Response wrapper keeping ComebackPlan entries in the field item, read through getItem, replaced
 * through setItems, starting empty.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;
import java.util.List;

public class BackPlanList1 extends BaseResponse {
	private List<ComebackPlan> item = new ArrayList<ComebackPlan>();

	public List<ComebackPlan> getItem() {
		return item;
	}

	public void setItems(List<ComebackPlan> items) {
		this.item = items;
	}
	
}
