/*
 * Wrapper for the member list; items is null until set, and unlike its elements the wrapper itself
 * is not Serializable.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/** 100151 的回复：家委群成员。 */
public class CommitteeGroupUserList {

	private List<CommitteeGroupUser> items;

	public List<CommitteeGroupUser> getItems() {
		return items;
	}

	public void setItems(List<CommitteeGroupUser> items) {
		this.items = items;
	}
}
