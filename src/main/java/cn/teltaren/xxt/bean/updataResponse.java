/*
 * Holds the result of an app update check. It says whether a newer version exists, gives that
 * version string, its download address and an upgrade note, and carries an int force-upgrade flag.
 * It also has its own resultState and resultMsg next to whatever BaseResponse defines, and every
 * member is a plain getter or setter.
 */
package cn.teltaren.xxt.bean;

public class updataResponse extends BaseResponse{

	/**
	 * 应用版本号
	 */
	private String appVersion;
	/**
	 * 应用下载地址
	 */
	private String downUrl;
	/**
	 * 是否存在新版本
	 */
	private boolean hasNew;
	/**
	 * 是否强制升级
	 */
	private int isHardUpgrade;
	/**
	 * 返回结果描述
	 */
	private String resultMsg;
	/**
	 * 返回结果状态
	 */
	private int resultState;
	/**
	 * 升级说明
	 */
	private String updateMsg;
	public String getAppVersion() {
		return appVersion;
	}
	public String getDownUrl() {
		return downUrl;
	}
	/**
	 * The force-upgrade flag is an int, not a boolean; nothing shown here defines which values
	 * mean forced.
	 */
	public int getIsHardUpgrade() {
		return isHardUpgrade;
	}
	public String getResultMsg() {
		return resultMsg;
	}
	public int getResultState() {
		return resultState;
	}
	public String getUpdateMsg() {
		return updateMsg;
	}
	/**
	 * Getter for the boolean hasNew, named with the is prefix as bean rules allow for boolean
	 * properties.
	 */
	public boolean isHasNew() {
		return hasNew;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setDownUrl(String downUrl) {
		this.downUrl = downUrl;
	}
	public void setHasNew(boolean hasNew) {
		this.hasNew = hasNew;
	}
	public void setIsHardUpgrade(int isHardUpgrade) {
		this.isHardUpgrade = isHardUpgrade;
	}
	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
	public void setResultState(int resultState) {
		this.resultState = resultState;
	}
	public void setUpdateMsg(String updateMsg) {
		this.updateMsg = updateMsg;
	}
}
