/*
 * Serializable holder for one student account in a class, so an instance can be passed whole
 * wherever Java serialization is used.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 班级的学生账号（cmd 100725 的 items）：isInvitedClass 为 0 表示已加入班级圈。
 */
public class ClassAccountBean implements Serializable {

	/**
	 * The version id is fixed, so compatible field changes do not by themselves stop older
	 * serialized copies from being read.
	 */
	private static final long serialVersionUID = 1L;

	private int studentId;
	private String studentName;
	private String stuPhoneNum;
	/**
	 * An int flag rather than a boolean; since 0 means joined, a bean whose flag was never set
	 * reads as joined.
	 */
	private int isInvitedClass;

	public int getStudentId() {
		return studentId;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStuPhoneNum() {
		return stuPhoneNum;
	}

	public void setStuPhoneNum(String stuPhoneNum) {
		this.stuPhoneNum = stuPhoneNum;
	}

	public int getIsInvitedClass() {
		return isInvitedClass;
	}

	public void setIsInvitedClass(int isInvitedClass) {
		this.isInvitedClass = isInvitedClass;
	}
}
