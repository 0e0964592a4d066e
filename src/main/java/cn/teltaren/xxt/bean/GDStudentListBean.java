/*
 * One student in a class roster: an int id, a name, and a card number kept as text so leading
 * zeros survive. Unset ids read as 0.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 班级学生
 */
public class GDStudentListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private int stuId;
	private String stuName;
	private String icNumber;

	public int getStuId() {
		return stuId;
	}

	public void setStuId(int stuId) {
		this.stuId = stuId;
	}

	public String getStuName() {
		return stuName;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public String getIcNumber() {
		return icNumber;
	}

	public void setIcNumber(String icNumber) {
		this.icNumber = icNumber;
	}
}
