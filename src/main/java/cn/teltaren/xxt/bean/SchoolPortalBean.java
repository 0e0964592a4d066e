/*
 * Holds one school in the school portal: its name and address, as two independent strings with
 * plain accessors, either of which may be null.
 */
package cn.teltaren.xxt.bean;

/** 学校门户中的一所学校：名称与地址。 */
public class SchoolPortalBean {

	private String schoolName;
	private String schoolAddr;

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getSchoolAddr() {
		return schoolAddr;
	}

	public void setSchoolAddr(String schoolAddr) {
		this.schoolAddr = schoolAddr;
	}
}
