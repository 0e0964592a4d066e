/*
 * Wraps the ad list reply; items is null until set, because no default list is created.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.List;

/**
 * 广告列表（10071）
 */
public class CentsCenterAndGoldBeanList {
	private List<CentsCenterAndGoldBean> items;
	public List<CentsCenterAndGoldBean> getItems() {
		return items;
	}
	public void setItems(List<CentsCenterAndGoldBean> items) {
		this.items = items;
	}
}
