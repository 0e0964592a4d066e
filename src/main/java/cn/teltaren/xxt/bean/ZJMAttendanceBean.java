/*
 * Holds one abnormal attendance record: the student's name, the card number, a long dt time and an
 * int type. This class assigns no meaning to type values and no unit to dt; both read 0 when
 * unset.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 考勤异常记录：学生、卡号、时间
 */
public class ZJMAttendanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icnumber;
	private long dt;
	private int type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcnumber() {
		return icnumber;
	}

	public void setIcnumber(String icnumber) {
		this.icnumber = icnumber;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
