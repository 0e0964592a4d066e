/*
 * Plain holder for one class album with a string id, a name and a cover, created empty and filled
 * through setters.
 */
package cn.teltaren.xxt.bean;

/**
 * 班级相册
 */
public class ClassAlbum {

	private String id;
	private String name;
	/** 封面地址 */
	private String cover;

	public ClassAlbum() {
	}

	public String getCover() {
		return cover;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
