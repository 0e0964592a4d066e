/*
 * Wraps votes in items, which is null until set.
 */
package cn.teltaren.xxt.bean.vote;

import java.util.List;

/** 投票列表应答的 items。 */
public class VoteList {

	private List<VoteBean> items;

	public List<VoteBean> getItems() {
		return items;
	}

	public void setItems(List<VoteBean> items) {
		this.items = items;
	}
}
