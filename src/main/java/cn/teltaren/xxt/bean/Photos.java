/*
 * Serializable photo with server original and thumbnail addresses and a description, set through
 * setters.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 相册中的一张照片
 */
public class Photos implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A primitive long, so it reads 0 until set and can never be null, unlike the boxed id in
	 * MorePhoto.
	 */
	private long id;
	private String original;
	private String thumb;
	/** 照片描述 */
	private String desc;

	public Photos() {
	}

	public String getDesc() {
		return desc;
	}

	public long getId() {
		return id;
	}

	public String getOriginal() {
		return original;
	}

	public String getThumb() {
		return thumb;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setOriginal(String original) {
		this.original = original;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
