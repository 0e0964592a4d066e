/*
 * userId is a long here, while Role keeps userId as an int, so matching the two widens the int.
 */
package cn.teltaren.xxt.bean;

/**
 * 联系人的在线状态（100222）：userId 与 status（1 在线）。
 */
public class OnlineStatusBean {

	private long userId;
	private int status;

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
