/*
 * Holds a user's id and type, plus an optional image url. The two-argument constructor fills only
 * id and type and leaves imageUrl null. The empty constructor leaves id and type at 0.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 用户：增删群成员时提交的用户（id、类型），以及家校圈里参与用户的头像
 */
public class User implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private int type;
	private String imageUrl;

	public User() {
	}

	public User(long id, int type) {
		this.id = id;
		this.type = type;
	}

	public long getId() {
		return id;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getType() {
		return type;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setType(int type) {
		this.type = type;
	}
}
