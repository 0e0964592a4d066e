/*
 * Describes one discoverable application entry: identity, display fields, launch data and several
 * integer flags. It implements Serializable so a whole instance can be written out in one piece.
 * Every field is a String or an int, so default serialization covers it without custom code.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 发现/学习应用（CP）
 */
public class FoundCpBean implements Serializable {

	/**
	 * Fixed at 1 so serialized instances stay readable after compatible field changes. It should
	 * change when the field layout changes incompatibly, or old data may load with wrong values.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * id and appId are both text and independent. Setting one never fills the other.
	 */
	private String id;
	private String appId;
	private String name;
	private String thumb;
	/**
	 * dt is kept as text and never parsed here. Any ordering by time has to parse it first.
	 */
	private String dt;
	private int status;
	private int type;
	/**
	 * isPay, status, type, appType and allowSwitch are int codes that read 0 when absent, the same
	 * as an explicit 0.
	 */
	private int isPay;
	/**
	 * packagename and pkName are two separate fields. Nothing here copies one into the other, so
	 * each must be set on its own.
	 */
	private String packagename;
	private String pkName;
	private String start;
	private String url;
	private String extra;
	private int appType;
	private int allowSwitch;
	private String detail;
	/**
	 * A String here, unlike the int authType in FoundCpBannerBean.
	 */
	private String authType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIsPay() {
		return isPay;
	}

	public void setIsPay(int isPay) {
		this.isPay = isPay;
	}

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getStart() {
		return start;
	}

	public void setStart(String start) {
		this.start = start;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getAllowSwitch() {
		return allowSwitch;
	}

	public void setAllowSwitch(int allowSwitch) {
		this.allowSwitch = allowSwitch;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}
}
