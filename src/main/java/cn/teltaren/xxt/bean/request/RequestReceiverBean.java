/*
 * Carries one chosen receiver's int id and int type plus the avatar address. The setters store
 * values unchanged, so an unset receiverurl stays null and the unset ints stay 0.
 */
package cn.teltaren.xxt.bean.request;

/**
 * 发通知时选中的接收人，作为请求参数提交
 */
public class RequestReceiverBean {

	private int userId;
	private int userType;
	/** 接收人头像 */
	private String receiverurl;

	public RequestReceiverBean() {
	}

	public String getReceiverurl() {
		return receiverurl;
	}

	public int getUserId() {
		return userId;
	}

	public int getUserType() {
		return userType;
	}

	public void setReceiverurl(String receiverurl) {
		this.receiverurl = receiverurl;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
