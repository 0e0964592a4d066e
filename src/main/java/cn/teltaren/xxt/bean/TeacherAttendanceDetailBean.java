/*
 * Carries one time slot's attendance detail as a reply built on BaseResponse. Each category, such
 * as late, leave, not signed, early leave and away, is one string of student names. A value like
 * "A,B" names two students, so counting them requires splitting on commas.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 某一时段考勤明细：各类学生的姓名（以逗号分隔）
 */
public class TeacherAttendanceDetailBean extends BaseResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private String late;
	private String leave;
	private String notsign;
	private String leaveEarly;
	private String away;

	public String getLate() {
		return late;
	}

	public void setLate(String late) {
		this.late = late;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	public String getNotsign() {
		return notsign;
	}

	public void setNotsign(String notsign) {
		this.notsign = notsign;
	}

	public String getLeaveEarly() {
		return leaveEarly;
	}

	public void setLeaveEarly(String leaveEarly) {
		this.leaveEarly = leaveEarly;
	}

	public String getAway() {
		return away;
	}

	public void setAway(String away) {
		this.away = away;
	}
}
