/*
 * Three independent int counts for one period. None is derived from the others, and each defaults
 * to 0, so a missing count reads as zero.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 一个时段上学的考勤人数：迟到、请假、未打卡
 */
public class GoSchoolBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int late;
	private int leave;
	private int notsign;

	public int getLate() {
		return late;
	}

	public void setLate(int late) {
		this.late = late;
	}

	public int getLeave() {
		return leave;
	}

	public void setLeave(int leave) {
		this.leave = leave;
	}

	public int getNotsign() {
		return notsign;
	}

	public void setNotsign(int notsign) {
		this.notsign = notsign;
	}
}
