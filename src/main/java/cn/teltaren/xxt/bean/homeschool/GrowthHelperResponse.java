/*
 * Wraps the recommended circles in items, which is null until it is set or filled.
 */
package cn.teltaren.xxt.bean.homeschool;

import java.util.List;

/**
 * 推荐的引导入学圈（80004）应答
 */
public class GrowthHelperResponse {

	private List<GrowthHelperBean> items;

	public List<GrowthHelperBean> getItems() {
		return items;
	}

	public void setItems(List<GrowthHelperBean> items) {
		this.items = items;
	}
}
