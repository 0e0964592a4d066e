/*
 * Keeps the comments as a concrete ArrayList, null until setItems stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/**
 * 照片评论列表（10057）
 */
public class PhotoCommentList {

	private ArrayList<PhotoComment> items;

	public PhotoCommentList() {
	}

	public ArrayList<PhotoComment> getItems() {
		return items;
	}

	public void setItems(ArrayList<PhotoComment> items) {
		this.items = items;
	}
}
