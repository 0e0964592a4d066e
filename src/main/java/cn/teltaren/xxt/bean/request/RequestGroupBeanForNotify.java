/*
 * Carries one chosen group as a String id plus an int type; both are stored as given, and
 * groupType is 0 when it is never set.
 */
package cn.teltaren.xxt.bean.request;

/**
 * 发通知时选中的群组，作为请求参数提交
 */
public class RequestGroupBeanForNotify {

	private String groupId;
	private int groupType;

	public RequestGroupBeanForNotify() {
	}

	public String getGroupId() {
		return groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}
}
