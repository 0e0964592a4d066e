/*
 * Holds the extra structured payload of a chat message: title, content and url for display, plus
 * class, goods, medal, level, popup and count fields. Each setter stores its value unchanged.
 */
package cn.teltaren.xxt.bean.xmpp;

/**
 * Like the other message parts this class is Serializable, so a ChatDataBean
 * that holds one can be serialized.
 */
public class ExpandBean implements java.io.Serializable{
	private String activityPercent;
	private long classId;
	private String content;
	private String goodId;
	/**
	 * Kept as a String rather than a boolean, so callers compare text values instead of testing a
	 * flag.
	 */
	private String isopen;
	private String level;
	private String medalType;
	/**
	 * num and popupType default to 0, and classId to 0L, when never set; callers cannot tell that
	 * apart from an explicit zero.
	 */
	private int num;
	private int popupType;
	private String title;
	private String url;
	public String getActivityPercent() {
		return activityPercent;
	}
	public long getClassId() {
		return classId;
	}
	public String getContent(){
		return content;
	}
	public String getGoodId() {
		return goodId;
	}
	public String getIsopen() {
		return isopen;
	}
	public String getLevel() {
		return level;
	}
	public String getMedalType() {
		return medalType;
	}
	public int getNum() {
		return num;
	}
	public int getPopupType() {
		return popupType;
	}
	public String getTitle() {
		return title;
	}
	public String getUrl() {
		return url;
	}
	public void setActivityPercent(String activityPercent) {
		this.activityPercent = activityPercent;
	}
	public void setClassId(long classId) {
		this.classId = classId;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}
	public void setIsopen(String isopen) {
		this.isopen = isopen;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public void setMedalType(String medalType) {
		this.medalType = medalType;
	}
	public void setNum(int num) {
		this.num = num;
	}
	public void setPopupType(int popupType) {
		this.popupType = popupType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setUrl(String url) {
		this.url = url;
	}

	
}
