/*
 * Holds one class's numeric id and name; the getter and setter names define the property names
 * classId and className seen by serializers.
 */
package cn.teltaren.xxt.bean;

/**
 * 一个班级（编号、名称）；ShowMsgAndSmsActivity 把老师的班级列表以 fastjson 数组交给网页（"allClass"）。
 */
public class ClassBean {
	private int classId;
	private String className;

	public int getClassId() {
		return classId;
	}

	public void setClassId(int classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
