/*
 * Holds the class and the business read from a scanned code, each as an id and a display name.
 * Both ids are strings, unlike Role.classId, which is an int, so matching them needs a conversion.
 */
package cn.teltaren.xxt.bean;

/**
 * 扫码开通业务：二维码中的班级和业务
 */
public class OpenBusinessGetSmsModelResponse {

	private String classId;
	private String className;
	private String businessId;
	private String businessName;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getBusinessName() {
		return businessName;
	}

	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
}
