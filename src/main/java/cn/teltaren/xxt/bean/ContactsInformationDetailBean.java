/*
 * Holds a contact's classes and subjects as two independent lists; either one stays null until
 * set, so callers check each before use.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 联系人详情（班级、科目）
 */
public class ContactsInformationDetailBean {

	private List<Classes> classes;
	private List<Subjects> subjects;

	public ContactsInformationDetailBean() {
	}

	public List<Classes> getClasses() {
		return classes;
	}

	public List<Subjects> getSubjects() {
		return subjects;
	}

	public void setClasses(List<Classes> classes) {
		this.classes = classes;
	}

	public void setSubjects(List<Subjects> subjects) {
		this.subjects = subjects;
	}
}
