/*
 * Wrapper for the record list with an empty constructor; items is null until setItems runs, so
 * callers must handle null.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 评论我、赞我的记录列表（100511）
 */
public class CommentAndPraiseMeList {

	private List<CommentAndPraiseMe> items;

	public CommentAndPraiseMeList() {
	}

	public List<CommentAndPraiseMe> getItems() {
		return items;
	}

	public void setItems(List<CommentAndPraiseMe> items) {
		this.items = items;
	}
}
