/*
 * Holds the title, description and homework subject carried by a push message; all three are
 * Strings stored as given, and homeworkType stays null when it is not set.
 */
package cn.teltaren.xxt.bean.xmpp;

/**
 * 通知、作业推送消息的参数
 */
public class NoticeParamsBean {

	private String title;
	private String desc;
	/** 作业科目 */
	private String homeworkType;

	public NoticeParamsBean() {
	}

	public String getDesc() {
		return desc;
	}

	public String getHomeworkType() {
		return homeworkType;
	}

	public String getTitle() {
		return title;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setHomeworkType(String homeworkType) {
		this.homeworkType = homeworkType;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
