/*
 * Holds one notice recipient: phone, user name, user id, thumb and user type, all kept as strings,
 * plus an int id. Of these fields, only notifylistbeanid carries an ORMLite annotation.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class NotifyPersonBean implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private int notifylistbeanid;

	private String phone;
	private String user;
	private String userId;
	private String userThumb;
	/**
	 * userType is a String here, while the message list beans keep it as an int.
	 */
	private String userType;

	public int getNotifylistbeanid() {
		return notifylistbeanid;
	}

	public String getPhone() {
		return phone;
	}

	public String getUser() {
		return user;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public String getUserType() {
		return userType;
	}

	public void setNotifylistbeanid(int notifylistbeanid) {
		this.notifylistbeanid = notifylistbeanid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

}
