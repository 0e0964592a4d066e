/*
 * Plain pair of strings, msn and phone, each null until its setter runs; the number is not checked
 * here.
 */
package cn.teltaren.xxt.bean;

/**
 * 开通业务的短信模板（100011）：短信内容 msn 与接收号码 phone
 */
public class OpenBusinessSmsModelResponse {

	private String msn;
	private String phone;

	public String getMsn() {
		return msn;
	}

	public void setMsn(String msn) {
		this.msn = msn;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
