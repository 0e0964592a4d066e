/*
 * Describes an in-app link for a chat message as a link code plus its parameters, both kept as
 * plain strings.
 */
package cn.teltaren.xxt.bean.xmpp;

import java.io.Serializable;

public class NativeBean implements Serializable{

	private String linkCode;
	private String params;
	public String getLinkCode() {
		return linkCode;
	}
	public String getParams() {
		return params;
	}
	public void setLinkCode(String linkCode) {
		this.linkCode = linkCode;
	}
	public void setParams(String params) {
		this.params = params;
	}
}
