/*
 * One business entry with a text id and name plus two integer codes, status and belongTo. Their
 * values are not checked or interpreted here, and unset ints read as 0.
 */
package cn.teltaren.xxt.bean;

/**
 * 可开通业务
 */
public class FoundCpBusinessCanBean {

	private String id;
	private String name;
	private int status;
	private int belongTo;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBelongTo() {
		return belongTo;
	}

	public void setBelongTo(int belongTo) {
		this.belongTo = belongTo;
	}
}
