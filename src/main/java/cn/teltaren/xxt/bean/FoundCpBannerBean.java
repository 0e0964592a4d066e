/*
 * Describes one banner entry: a link, a provider name, two application identifiers of different
 * types, an auth code, and a nested Images holder for four image sizes. The int fields default to
 * 0 when never set, which cannot be told apart from an explicit 0.
 */
package cn.teltaren.xxt.bean;

/**
 * 横幅
 */
public class FoundCpBannerBean {

	private String url;
	private String cpName;
	/**
	 * appId is text while cpAppId below is an int. They are separate fields and are never
	 * converted into each other here.
	 */
	private String appId;
	private int cpAppId;
	/**
	 * Stored as an int here but as a String in FoundCpBean, so code copying one into the other
	 * must convert it.
	 */
	private int authType;
	private Images images;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCpName() {
		return cpName;
	}

	public void setCpName(String cpName) {
		this.cpName = cpName;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public int getCpAppId() {
		return cpAppId;
	}

	public void setCpAppId(int cpAppId) {
		this.cpAppId = cpAppId;
	}

	public int getAuthType() {
		return authType;
	}

	public void setAuthType(int authType) {
		this.authType = authType;
	}

	public Images getImages() {
		return images;
	}

	public void setImages(Images images) {
		this.images = images;
	}

	/** 各尺寸图片地址 */
	public static class Images {
		/**
		 * Four independent image URLs. Any of them may be null, and nothing here falls back from
		 * one size to another.
		 */
		private String large;
		private String medium;
		private String small;
		private String less;

		public String getLarge() {
			return large;
		}

		public void setLarge(String large) {
			this.large = large;
		}

		public String getMedium() {
			return medium;
		}

		public void setMedium(String medium) {
			this.medium = medium;
		}

		public String getSmall() {
			return small;
		}

		public void setSmall(String small) {
			this.small = small;
		}

		public String getLess() {
			return less;
		}

		public void setLess(String less) {
			this.less = less;
		}
	}
}
