/*
 * Holds one reply to a notice: its content, a dt kept as a String, a foreign id string and an int
 * id.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

public class NotifyMyHuiFuBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String content;
	private String dt;
	private String foreignId;
	private int id;

	public String getContent() {
		return content;
	}

	public String getDt() {
		return dt;
	}

	public String getForeignId() {
		return foreignId;
	}

	public int getId() {
		return id;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public void setForeignId(String foreignId) {
		this.foreignId = foreignId;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Only exposes the constant 1L. It is static and returns the same value for every instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
