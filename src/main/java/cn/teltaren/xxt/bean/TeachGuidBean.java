/*
 * Adds a date string to the fields inherited from EducationInfoBean for one home-school guidance
 * item.
 */
package cn.teltaren.xxt.bean;

/** 首页的一条家校指导：标题、内容与日期。 */
public class TeachGuidBean extends EducationInfoBean {

	private String date;

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
