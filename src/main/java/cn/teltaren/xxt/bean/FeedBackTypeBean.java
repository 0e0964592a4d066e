/*
 * Holds one feedback type as a long id and a display name, both set through setters.
 */
package cn.teltaren.xxt.bean;

/**
 * 意见反馈类型
 */
public class FeedBackTypeBean {

	private long id;
	private String name;

	public FeedBackTypeBean() {
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}
}
