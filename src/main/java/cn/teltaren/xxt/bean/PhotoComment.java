/*
 * One photo comment with the author name, text, time and avatar thumbnail, all strings set through
 * setters.
 */
package cn.teltaren.xxt.bean;

/**
 * 照片的一条评论（10057）
 */
public class PhotoComment {

	private String username;
	private String content;
	/** 评论时间，毫秒数字串 */
	private String dt;
	/**
	 * Null until set, like every field here, so display code must allow for a missing avatar.
	 */
	private String avatarThumb;

	public PhotoComment() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}
}
