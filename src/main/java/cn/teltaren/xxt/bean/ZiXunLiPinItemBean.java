/*
 * Holds one news-gift list item with id, title and thumbnail. dt is a string of milliseconds, so
 * sorting it as text misorders values of different lengths; for example, "999" sorts after "1000".
 */
package cn.teltaren.xxt.bean;

/** 资讯礼品列表的一项（cmd 100711 的 items）：id、标题、图片与时间（dt，毫秒时间的字符串）。 */
public class ZiXunLiPinItemBean {

	private String id;
	private String title;
	private String thumb;
	private String dt;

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

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}
}
