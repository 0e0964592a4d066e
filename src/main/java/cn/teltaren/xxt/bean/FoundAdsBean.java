/*
 * Serializable holder for one ad on the discovery page, so it can be passed whole wherever Java
 * serialization is used.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 发现页广告
 */
public class FoundAdsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * An int code that picks how the ad opens; this class defines no constants for it.
	 */
	private int openType;
	private String openUrl;
	/**
	 * A second address kept apart from openUrl; this class itself does not choose between the two.
	 */
	private String urlSSO;
	private String titles;
	private String thumb;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getOpenType() {
		return openType;
	}

	public void setOpenType(int openType) {
		this.openType = openType;
	}

	public String getOpenUrl() {
		return openUrl;
	}

	public void setOpenUrl(String openUrl) {
		this.openUrl = openUrl;
	}

	public String getUrlSSO() {
		return urlSSO;
	}

	public void setUrlSSO(String urlSSO) {
		this.urlSSO = urlSSO;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
