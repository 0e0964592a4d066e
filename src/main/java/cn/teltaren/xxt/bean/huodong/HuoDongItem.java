/*
 * Wraps HuoDongBean entries in items; the list is null until set and is not copied.
 */
package cn.teltaren.xxt.bean.huodong;

import cn.teltaren.xxt.bean.HuoDongBean;

import java.util.List;

/** 活动列表应答（cmd 10076）。 */
public class HuoDongItem {

	private List<HuoDongBean> items;

	public List<HuoDongBean> getItems() {
		return items;
	}

	public void setItems(List<HuoDongBean> items) {
		this.items = items;
	}
}
