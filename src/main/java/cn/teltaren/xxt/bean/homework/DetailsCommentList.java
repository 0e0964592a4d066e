/*
 * Wraps the comments in items, which is null rather than an empty list until setItems is called.
 */
package cn.teltaren.xxt.bean.homework;

import java.util.List;

/**
 * 作业详情页的评论列表
 */
public class DetailsCommentList {

	private List<DetailsCommentBean> items;

	public DetailsCommentList() {
	}

	public List<DetailsCommentBean> getItems() {
		return items;
	}

	public void setItems(List<DetailsCommentBean> items) {
		this.items = items;
	}
}
