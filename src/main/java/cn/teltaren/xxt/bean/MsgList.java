/*
 * dt is held as text rather than a number, so comparing or reusing it as a time needs parsing
 * first. items is null until set.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/** 消息列表（10011）：本次同步的时间戳 dt 与消息 items。 */
public class MsgList implements Serializable {

	private static final long serialVersionUID = 1L;

	private String dt;
	private List<ChatMessage> items;

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public List<ChatMessage> getItems() {
		return items;
	}

	public void setItems(List<ChatMessage> items) {
		this.items = items;
	}
}
