/*
 * Holds the current user's growth-value data as parsed from a response. It covers totals, level
 * and progress figures, VIP state, medals, a star rating, a role and two page addresses, each with
 * a plain getter and setter. No field is derived from another here. lackNum, levelPercent and
 * exceedPercent are kept exactly as set, not computed from centsNum or level.
 */
package cn.teltaren.xxt.bean;

/**
 * 当前用户成长值响应数据实体
 *
 */
public class CentInfo {

	/**
	 * 用户成长值
	 */
	private int centsNum;

	/**
	 * 距离下一级所需成长值
	 */
	private int lackNum;

	/**
	 * 当前级的百分比，例：有效值为20，则百分比界面上显示为20%
	 */
	private int levelPercent;

	/**
	 * 用户级别
	 */
	private int level;

	/**
	 * 战胜用户百分比
	 */
	private int exceedPercent;

	/**
	 * 剩余天数
	 */
	private int remainDays;

	/**
	 * 当前用户是否已经开通vip
	 */
	private int teacherV;
	
	/**
	 * 徽章
	 */
	private String medals;
	
	/**
	 * 跳转页面地址
	 */
	private String vipUrl;

	/**
	 * 跳转成长榜详情
	 */
	private String growthUrl;
	

	/**
	 * 得到身份
	 */
	private int userRole;

	/**
	 * 星级
	 */
	private int stars;
	public int getCentsNum() {
		return centsNum;
	}

	public int getExceedPercent() {
		return exceedPercent;
	}

	public String getGrowthUrl() {
		return growthUrl;
	}
	
	public int getLackNum() {
		return lackNum;
	}

	public int getLevel() {
		return level;
	}
	
	public int getLevelPercent() {
		return levelPercent;
	}

	/**
	 * Returns the medals text whole; nothing here splits it into separate medals.
	 */
	public String getMedals() {
		return medals;
	}
	
	public int getRemainDays() {
		return remainDays;
	}

	public int getStars() {
		return stars;
	}
	
	public int getUserRole() {
		return userRole;
	}
	
	public String getVipUrl() {
		return vipUrl;
	}
	/**
	 * Despite the is prefix, this returns the stored int unchanged rather than a boolean, so the
	 * caller must compare it against the values it treats as open.
	 */
	public int isTeacherV() {
		return teacherV;
	}
	public void setCentsNum(int centsNum) {
		this.centsNum = centsNum;
	}

	public void setExceedPercent(int exceedPercent) {
		this.exceedPercent = exceedPercent;
	}
	public void setGrowthUrl(String growthUrl) {
		this.growthUrl = growthUrl;
	}
	public void setLackNum(int lackNum) {
		this.lackNum = lackNum;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public void setLevelPercent(int levelPercent) {
		this.levelPercent = levelPercent;
	}

	public void setMedals(String medals) {
		this.medals = medals;
	}

	public void setRemainDays(int remainDays) {
		this.remainDays = remainDays;
	}

	public void setStars(int stars) {
		this.stars = stars;
	}

	/**
	 * Any int is accepted; no range check is made on the flag.
	 */
	public void setTeacherV(int teacherV) {
		this.teacherV = teacherV;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
	
	public void setVipUrl(String vipUrl) {
		this.vipUrl = vipUrl;
	}
	
}
