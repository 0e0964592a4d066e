/*
 * Serializable. Since 0 means no punch, getGo() == 0 tells that the child has no arrival record
 * for the period.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 孩子某一时段的到校、离校打卡时间（毫秒，0 为未打卡）
 */
public class ParentAttendanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long go;
	private long leave;

	public long getGo() {
		return go;
	}

	public void setGo(long go) {
		this.go = go;
	}

	public long getLeave() {
		return leave;
	}

	public void setLeave(long leave) {
		this.leave = leave;
	}
}
