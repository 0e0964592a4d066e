/*
 * Serializable holder for one committee group member, exposing each field only through a getter
 * and setter.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/** 家委群成员（100151 的 items）：用户 id、姓名、头像、用户类型、孩子姓名。 */
public class CommitteeGroupUser implements Serializable {

	/**
	 * The version id is fixed, so compatible field changes still allow older serialized copies to
	 * be read.
	 */
	private static final long serialVersionUID = 1L;

	private long userId;
	private String userName;
	private String userThumb;
	/**
	 * Kept as a raw int; this class defines no constants for its values.
	 */
	private int userType;
	private String stuName;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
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

	public int getUserType() {
		return userType;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}
}
