/*
 * Every field is text, including id and comments, so the comment count must be parsed before any
 * arithmetic and ids compare as strings. All fields are null until set.
 */
package cn.teltaren.xxt.bean;

/** 一条校园新闻：标题、页面地址、发布时间（毫秒，文本）、评论数。 */
public class NewsMainItemBean {

	private String id;
	private String title;
	private String url;
	private String dt;
	private String comments;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}
}
