package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 孩子的一条考勤记录：时间、时段、上学或放学、类型
 */
public class GDParentAttendanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private long dt;
	private int section;
	private int goOrLeave;
	private int type;

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getSection() {
		return section;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public int getGoOrLeave() {
		return goOrLeave;
	}

	public void setGoOrLeave(int goOrLeave) {
		this.goOrLeave = goOrLeave;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
