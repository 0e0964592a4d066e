/*
 * Reply carrying only the address to open; it stays null until set.
 */
package cn.teltaren.xxt.bean;

/**
 * 网页应用入口（10082）
 */
public class CpAppEnterResponse {

	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
