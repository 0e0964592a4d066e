/*
 * Response wrapper for a list of ComebackPlan items, which starts as an empty ArrayList until
 * setItems replaces it.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;
import java.util.List;

public class BackPlanList extends BaseResponse {
	private List<ComebackPlan> items = new ArrayList<ComebackPlan>();

	public List<ComebackPlan> getItems() {
		return items;
	}

	public void setItems(List<ComebackPlan> items) {
		this.items = items;
	}
	
}
