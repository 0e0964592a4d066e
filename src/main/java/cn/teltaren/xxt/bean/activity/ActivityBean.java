/*
 * Holds one activity: id, title, picture url, start and end times as unparsed strings, an int
 * status, a page url, and the isTop and isAuth flags. Nothing is validated. Both flags read 0 when
 * unset, which under the value-1 rule means the activity is neither pinned nor needs
 * authorization.
 */
package cn.teltaren.xxt.bean.activity;

/**
 * 活动：标题、图片、起止时间、状态，isTop 为 1 时置顶，isAuth 为 1 时打开前需要授权
 */
public class ActivityBean {

	private int id;
	private String title;
	private String picUrl;
	private String startTime;
	private String endTime;
	private int status;
	private int isTop;
	private int isAuth;
	private String url;

	public ActivityBean() {
	}

	public String getEndTime() {
		return endTime;
	}

	public int getId() {
		return id;
	}

	public int getIsAuth() {
		return isAuth;
	}

	public int getIsTop() {
		return isTop;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setIsAuth(int isAuth) {
		this.isAuth = isAuth;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
