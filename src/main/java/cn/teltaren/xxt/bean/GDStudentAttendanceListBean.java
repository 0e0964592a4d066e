/*
 * One student row in an attendance list: a numeric user id, a name, a card number held as a
 * string, an integer type code and a long time value.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 某时段、某类考勤的一个学生
 */
public class GDStudentAttendanceListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int userId;
	private String userName;
	/**
	 * Kept as text, so leading zeros and any non-digit characters are preserved exactly.
	 */
	private String icNumber;
	private int type;
	/**
	 * A long that stays 0 when not set, which is also the value of a missing time.
	 */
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

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}
}
