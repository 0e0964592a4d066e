/*
 * Plain holder for a title and its text, each with a getter and setter.
 */
package cn.teltaren.xxt.bean;

/** 首页的一条教育资讯：标题与内容。 */
public class EducationInfoBean {

	private String title;
	private String content;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * The accessors use the name cotent for the content field, so mappers that work from getter
	 * and setter names see a property called cotent.
	 */
	public String getCotent() {
		return content;
	}

	public void setCotent(String content) {
		this.content = content;
	}
}
