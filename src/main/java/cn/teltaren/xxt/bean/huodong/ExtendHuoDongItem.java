/*
 * Wraps ExtendHuoDongBean entries in items; the list is null until set, and setItems keeps the
 * reference it receives.
 */
package cn.teltaren.xxt.bean.huodong;

import cn.teltaren.xxt.bean.ExtendHuoDongBean;

import java.util.List;

/**
 * 首页通告应答（10075）的 items。
 */
public class ExtendHuoDongItem {

	private List<ExtendHuoDongBean> items;

	public List<ExtendHuoDongBean> getItems() {
		return items;
	}

	public void setItems(List<ExtendHuoDongBean> items) {
		this.items = items;
	}
}
