/*
 * Reply that adds a list of circle messages to whatever BaseResponse holds; the list stays null
 * until set.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 班圈消息（100412）的应答
 */
public class CircleMessageResponse extends BaseResponse {

	private List<CircleMessage> items;

	public List<CircleMessage> getItems() {
		return items;
	}

	public void setItems(List<CircleMessage> items) {
		this.items = items;
	}
}
