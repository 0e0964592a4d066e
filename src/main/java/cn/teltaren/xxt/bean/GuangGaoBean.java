/*
 * Plain data holder for one advertisement or activity entry, with several link fields kept side by
 * side: adUrl, adURL, adLinkUrl and url. Java names are case-sensitive, so adUrl and adURL are two
 * distinct fields with separate accessors, and setting one leaves the other untouched.
 */
package cn.teltaren.xxt.bean;

/**
 * 广告、活动
 */
public class GuangGaoBean {

	private int id;
	private String title;
	private String adName;
	private String adTitle;
	/** 图片地址 */
	private String adImage;
	/**
	 * adUrl and adURL differ only in letter case and are stored independently. Reading one never
	 * returns the value set on the other.
	 */
	private String adUrl;
	private String adURL;
	private String adLinkUrl;
	private String adPosition;
	/**
	 * An int code that reads 0 when unset.
	 */
	private int adType;
	/**
	 * Kept as text and never parsed here.
	 */
	private String date;
	/** 活动状态，4、5、6 分别显示不同标签 */
	private Integer status;
	/** 1 表示打开前需要授权 */
	private int isAuth;
	private String url;

	public GuangGaoBean() {
	}

	public String getAdImage() {
		return adImage;
	}

	public String getAdLinkUrl() {
		return adLinkUrl;
	}

	public String getAdName() {
		return adName;
	}

	public String getAdPosition() {
		return adPosition;
	}

	public String getAdTitle() {
		return adTitle;
	}

	public int getAdType() {
		return adType;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getAdURL() {
		return adURL;
	}

	public String getDate() {
		return date;
	}

	public int getId() {
		return id;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public Integer getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setAdImage(String adImage) {
		this.adImage = adImage;
	}

	public void setAdLinkUrl(String adLinkUrl) {
		this.adLinkUrl = adLinkUrl;
	}

	public void setAdName(String adName) {
		this.adName = adName;
	}

	public void setAdPosition(String adPosition) {
		this.adPosition = adPosition;
	}

	public void setAdTitle(String adTitle) {
		this.adTitle = adTitle;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}

	public void setAdURL(String adURL) {
		this.adURL = adURL;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
