/*
 * Mutable holder for one class member whose setters store values unchanged; userId is a long and
 * userType a bare int with no range check.
 */
package cn.teltaren.xxt.bean.classmsg;

import java.io.Serializable;

/** 班级成员（100215 的 items / notInItems）：用户 id、姓名、头像、用户类型。 */
public class ClassMemberBean implements Serializable {

	/**
	 * The fixed version id keeps already serialized members readable as long as the field layout
	 * stays compatible.
	 */
	private static final long serialVersionUID = 1L;

	private long userId;
	private String userName;
	private String userThumb;
	private int userType;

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
}
