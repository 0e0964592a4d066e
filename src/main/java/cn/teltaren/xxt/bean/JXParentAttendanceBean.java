/*
 * Serializable record of one attendance punch for a child, built through the no-argument
 * constructor and setters. section and type are raw integer codes, and every field reads 0 until
 * set, which for goOrLeave means arrival.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 孩子的一条考勤记录：时段（section）、到校或离校（goOrLeave 0 到校、1 离校）、打卡时间和考勤类型
 */
public class JXParentAttendanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int section;
	private int goOrLeave;
	private long dt;
	private int type;

	public JXParentAttendanceBean() {
	}

	public long getDt() {
		return dt;
	}

	public int getGoOrLeave() {
		return goOrLeave;
	}

	public int getSection() {
		return section;
	}

	public int getType() {
		return type;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setGoOrLeave(int goOrLeave) {
		this.goOrLeave = goOrLeave;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setType(int type) {
		this.type = type;
	}
}
