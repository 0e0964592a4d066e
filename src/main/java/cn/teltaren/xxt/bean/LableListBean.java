/*
 * Serializable wrapper whose items hold SquareBean circles. The list stays null until set, and
 * setItems keeps the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子列表（cmd 100410、100414 的回复）。
 */
public class LableListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<SquareBean> items;

	public List<SquareBean> getItems() {
		return items;
	}

	public void setItems(List<SquareBean> items) {
		this.items = items;
	}
}
