/*
 * Plain holder for one news item. id is a long while dt is text, so ordering by time needs
 * Long.parseLong on dt, because comparing the raw strings puts "9" after "10".
 */
package cn.teltaren.xxt.bean;

/** 一条教育资讯：标题、摘要、配图、页面地址、发布时间（毫秒，文本）。 */
public class HomeBean {

	private long id;
	private String subject;
	private String msg;
	private String imagePath;
	private String url;
	private String dt;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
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
}
