/*
 * Holds reward records; items is null until set, and setItems keeps the caller's list.
 */
package cn.teltaren.xxt.bean.questionnaire;

import java.util.List;

/** 列表应答的 items。 */
public class RewardRecordList {

	private List<RewardRecordBean> items;

	public List<RewardRecordBean> getItems() {
		return items;
	}

	public void setItems(List<RewardRecordBean> items) {
		this.items = items;
	}
}
