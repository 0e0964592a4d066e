/*
 * Mutable holder for one questionnaire; id and dt are longs that default to 0, and url is stored
 * as given, with no check that it is a valid address.
 */
package cn.teltaren.xxt.bean.questionnaire;

/** 一份问卷：标题、答卷页面地址、发布时间。 */
public class QuestionnaireBean {

	private long id;
	private String title;
	private String url;
	private long dt;

	public long getId() {
		return id;
	}

	public void setId(long id) {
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

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}
}
