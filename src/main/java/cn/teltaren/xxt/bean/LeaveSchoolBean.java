/*
 * Serializable pair of per-period counts, away and leave. Both are plain ints that read 0 until
 * their setters run.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 一个时段放学的考勤人数：早退（离开）、请假
 */
public class LeaveSchoolBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int away;
	private int leave;

	public int getAway() {
		return away;
	}

	public void setAway(int away) {
		this.away = away;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}
}
