/*
 * Wrapper for the album list; items stays null until setItems is called.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 班级相册列表
 */
public class ClassAlbumList {

	private List<ClassAlbum> items;

	public ClassAlbumList() {
	}

	public List<ClassAlbum> getItems() {
		return items;
	}

	public void setItems(List<ClassAlbum> items) {
		this.items = items;
	}
}
