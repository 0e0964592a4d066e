/*
 * All three fields are text, so showing dt as a time means parsing it to a long, and a null or
 * non-numeric value must be handled there.
 */
package cn.teltaren.xxt.bean;

/** 新闻的一条评论：评论人、内容、时间（毫秒，文本）。 */
public class NewsCommentsItemBean {

	private String name;
	private String content;
	private String dt;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}
}
