/*
 * Comment bean. Apart from setId, every field has only a getter, so values are filled by
 * deserialization and other code cannot change them except by reflection.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 动态的评论（cmd 10049 的 items）；status 为 "2" 的已删除。
 */
public class CampusNewsComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int userId;
	private String userName;
	private String userThumb;
	private String content;
	private String dt;
	/**
	 * status is a String, so it must be tested with "2".equals(status), not ==.
	 */
	private String status;
	private int userType;
	/** 热评 */
	private int isHot;
	/** 家长、老师的回复数 */
	private int parentComments;
	/**
	 * teacherComments, like parentComments, stays 0 when the value is missing.
	 */
	private int teacherComments;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public String getContent() {
		return content;
	}

	public String getDt() {
		return dt;
	}

	public String getStatus() {
		return status;
	}

	public int getUserType() {
		return userType;
	}

	public int getIsHot() {
		return isHot;
	}

	public int getParentComments() {
		return parentComments;
	}

	public int getTeacherComments() {
		return teacherComments;
	}
}
