/*
 * Serializable summary of one class's attendance for one period and direction: four counts plus
 * six name lists, all set independently through setters. For example, section 2 with goOrLeave 1
 * describes afternoon departures. Nothing ties a count to the size of its list, so a count and its
 * list can disagree, and truants and vacates have lists but no counts.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级某一时段（section 1 上午、2 下午、3 晚上）到校或离校（goOrLeave 0 到校、1 离校）的考勤统计，名单为学生姓名
 */
public class JXTeacherAttendanceBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int section;
	private int goOrLeave;
	/** 正常打卡人数 */
	private int signCount;
	/** 迟到人数 */
	private int lateCount;
	/** 早退人数 */
	private int leaveCount;
	/** 未打卡人数 */
	private int notsignCount;
	/**
	 * Each list setter stores the caller's ArrayList itself rather than a copy. Any list left
	 * unset stays null, so readers must check for null before sizing or iterating it.
	 */
	private ArrayList<String> signs;
	private ArrayList<String> lates;
	private ArrayList<String> leaves;
	private ArrayList<String> notsigns;
	/** 旷课 */
	private ArrayList<String> truants;
	/** 请假 */
	private ArrayList<String> vacates;

	/**
	 * The no-argument constructor leaves every count at 0 and every list null. Section 0 matches
	 * none of the three periods until setSection runs.
	 */
	public JXTeacherAttendanceBean() {
	}

	public int getGoOrLeave() {
		return goOrLeave;
	}

	public int getLateCount() {
		return lateCount;
	}

	public ArrayList<String> getLates() {
		return lates;
	}

	public int getLeaveCount() {
		return leaveCount;
	}

	public ArrayList<String> getLeaves() {
		return leaves;
	}

	public int getNotsignCount() {
		return notsignCount;
	}

	public ArrayList<String> getNotsigns() {
		return notsigns;
	}

	public int getSection() {
		return section;
	}

	public int getSignCount() {
		return signCount;
	}

	public ArrayList<String> getSigns() {
		return signs;
	}

	public ArrayList<String> getTruants() {
		return truants;
	}

	public ArrayList<String> getVacates() {
		return vacates;
	}

	public void setGoOrLeave(int goOrLeave) {
		this.goOrLeave = goOrLeave;
	}

	public void setLateCount(int lateCount) {
		this.lateCount = lateCount;
	}

	public void setLates(ArrayList<String> lates) {
		this.lates = lates;
	}

	public void setLeaveCount(int leaveCount) {
		this.leaveCount = leaveCount;
	}

	public void setLeaves(ArrayList<String> leaves) {
		this.leaves = leaves;
	}

	public void setNotsignCount(int notsignCount) {
		this.notsignCount = notsignCount;
	}

	public void setNotsigns(ArrayList<String> notsigns) {
		this.notsigns = notsigns;
	}

	public void setSection(int section) {
		this.section = section;
	}

	public void setSignCount(int signCount) {
		this.signCount = signCount;
	}

	public void setSigns(ArrayList<String> signs) {
		this.signs = signs;
	}

	public void setTruants(ArrayList<String> truants) {
		this.truants = truants;
	}

	public void setVacates(ArrayList<String> vacates) {
		this.vacates = vacates;
	}
}
