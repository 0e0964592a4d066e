/*
 * All four fields are final and are set once in the constructor, so an event cannot change after
 * it is created. position carries the list index supplied by whoever builds the event, and action
 * says which approval step it reports.
 */
package cn.teltaren.xxt.bus.event;

import cn.teltaren.xxt.config.constants.ApprovalEventTypes.ApprovalAction;

/**
 * 请假批量审批的事件：动作，以及勾选时列表中的位置。
 */
public class ApprovalEvent {

	private final ApprovalAction action;
	private final String message;
	private final int position;
	private final int count;

	public ApprovalEvent(ApprovalAction action, String message, int position, int count) {
		this.action = action;
		this.message = message;
		this.position = position;
		this.count = count;
	}

	public ApprovalAction getAction() {
		return action;
	}

	public int getPosition() {
		return position;
	}
}
