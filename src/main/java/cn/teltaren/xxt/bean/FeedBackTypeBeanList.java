/*
 * Response wrapper for a list of FeedBackTypeBean entries; items stays null until setItems is
 * called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 意见反馈类型
 * 
 */
public class FeedBackTypeBeanList extends BaseResponse {
	private List<FeedBackTypeBean> items;

	public List<FeedBackTypeBean> getItems() {
		return items;
	}

	public void setItems(List<FeedBackTypeBean> items) {
		this.items = items;
	}

}
