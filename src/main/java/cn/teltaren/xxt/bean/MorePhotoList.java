/*
 * Wrapper for a more-photos page; items is null until set, and the setter keeps the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 更多照片列表（10054）
 */
public class MorePhotoList {

	private List<MorePhoto> items;

	public MorePhotoList() {
	}

	public List<MorePhoto> getItems() {
		return items;
	}

	public void setItems(List<MorePhoto> items) {
		this.items = items;
	}
}
