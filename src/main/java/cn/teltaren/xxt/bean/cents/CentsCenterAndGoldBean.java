/*
 * Holds one advertisement on the growth-points page: two image fields, adImage and imageUrl, kept
 * side by side, plus a redirect url and a title. Nothing here decides which image field is shown.
 */
package cn.teltaren.xxt.bean.cents;

/**
 * 成长值页面的广告（10071 items）
 */
public class CentsCenterAndGoldBean {
	private String adImage;
	private String imageUrl;
	private String redirectUrl;
	private String title;
	public String getAdImage() {
		return adImage;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public String getRedirectUrl() {
		return redirectUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
