/*
 * Mutable holder for one person who liked a topic, with setters that store values unchanged.
 * Because it is Serializable, all of its field types must stay serializable. userId is an int
 * here, while ClassMemberBean uses a long.
 */
package cn.teltaren.xxt.bean.homeschool;

import java.io.Serializable;

/**
 * 话题的一个点赞人；dt 为点赞时间，也是点赞列表翻页的起点。
 */
public class CirclePraiseBean implements Serializable {
	private int userId;
	private String userName;
	private String userThumb;
	private long dt;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}
}
