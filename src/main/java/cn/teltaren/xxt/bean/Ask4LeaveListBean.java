/*
 * Serializable holder for one leave request, with plain getters and setters only.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 请假条（旧版）：请假人、班级、事由、起止时间（毫秒字符串）与状态；isCheck 为批量审批时的勾选（1 同意，2 拒绝）
 */
public class Ask4LeaveListBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric id of the request, separate from the requester fields below.
	 */
	private int id;
	private String name;
	private String parentName;
	private String phone;
	private String className;
	private String content;
	/**
	 * Kept as String rather than long, so callers must parse startdt and enddt before comparing or
	 * formatting them.
	 */
	private String startdt;
	private String enddt;
	private String dt;
	private int status;
	/**
	 * A request nobody has ticked holds 0, the int default, which is neither of the two choices.
	 */
	private int isCheck;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStartdt() {
		return startdt;
	}

	public void setStartdt(String startdt) {
		this.startdt = startdt;
	}

	public String getEnddt() {
		return enddt;
	}

	public void setEnddt(String enddt) {
		this.enddt = enddt;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(int isCheck) {
		this.isCheck = isCheck;
	}
}
