/*
 * Wrapper for photo groups; items is null until setItems stores the caller's list.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 相册列表（10053）
 */
public class PhotosList {

	private List<PhotosItem> items;

	public PhotosList() {
	}

	public List<PhotosItem> getItems() {
		return items;
	}

	public void setItems(List<PhotosItem> items) {
		this.items = items;
	}
}
