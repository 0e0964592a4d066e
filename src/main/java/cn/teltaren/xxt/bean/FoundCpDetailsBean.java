/*
 * Holds the full detail record of one application: descriptive text, pricing and provider fields,
 * a user count, a screenshot array and a nested Auth carrying an access token. Both this class and
 * Auth implement Serializable, so the whole object graph can be serialized together. A nested
 * field of a non-serializable type would make writing fail with NotSerializableException.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 应用详情
 */
public class FoundCpDetailsBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String version;
	private String desc;
	private String thumb;
	private String url;
	/**
	 * isPay and isExperience are int flags that read 0 when unset, the same as an explicit 0.
	 */
	private int isPay;
	private int isExperience;
	private String site;
	/**
	 * May be null. Callers reading getAuth().getAccessToken() must check auth first or get a
	 * NullPointerException.
	 */
	private Auth auth;
	private String ages;
	/**
	 * An int count, 0 when absent.
	 */
	private int users;
	/**
	 * price is text, so it is shown exactly as given, with no numeric parsing or rounding.
	 */
	private String price;
	private String provider;
	private String serviceTel;
	private String direction;
	/**
	 * The array is stored and returned by reference. A caller that changes an element of the
	 * returned array changes this object's contents, and a null array means no screenshots were
	 * set.
	 */
	private String[] screenshots;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public int getIsExperience() {
		return isExperience;
	}

	public void setIsExperience(int isExperience) {
		this.isExperience = isExperience;
	}

	public String getSite() {
		return site;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public Auth getAuth() {
		return auth;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public String getAges() {
		return ages;
	}

	public void setAges(String ages) {
		this.ages = ages;
	}

	public int getUsers() {
		return users;
	}

	public void setUsers(int users) {
		this.users = users;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getServiceTel() {
		return serviceTel;
	}

	public void setServiceTel(String serviceTel) {
		this.serviceTel = serviceTel;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String[] getScreenshots() {
		return screenshots;
	}

	public void setScreenshots(String[] screenshots) {
		this.screenshots = screenshots;
	}

	/** 授权信息 */
	public static class Auth implements Serializable {
		/**
		 * Nested classes are versioned on their own, so Auth declares its own serialVersionUID
		 * separate from the outer class's.
		 */
		private static final long serialVersionUID = 1L;
		private String accessToken;

		public String getAccessToken() {
			return accessToken;
		}

		public void setAccessToken(String accessToken) {
			this.accessToken = accessToken;
		}
	}
}
