/*
 * Recipient pair of user id and user type sent as request parameters; both are 0 until set.
 */
package cn.teltaren.xxt.bean;

/**
 * 接收人（用户id、用户类型），作为请求参数提交
 */
public class BaseBean {

	private int userId;
	private int userType;

	public BaseBean() {
	}

	public int getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
