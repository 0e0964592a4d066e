/*
 * Read-only view of one expert topic: every field has a getter but none has a setter, so values
 * can only arrive through means that write fields directly. state is a bare int that this class
 * never checks. content and htmlContent are kept separately, and neither is derived from the other
 * here.
 */
package cn.teltaren.xxt.bean.gz;

import java.io.Serializable;

/**
 * 达人话题（专题）：专家、有效时间、状态（0 未开始、1 进行中、2 已结束）和 HTML 正文。
 */
public class ExpertTopic implements Serializable {

	/**
	 * A fixed version id, so serialized topics stay readable while the field layout is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String title;
	private String content;
	private long dt;
	private String expertName;
	private String expertThumb;
	private String expertDescription;
	private String validTime;
	private int state;
	private String htmlContent;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public long getDt() {
		return dt;
	}

	public String getExpertName() {
		return expertName;
	}

	public String getExpertThumb() {
		return expertThumb;
	}

	public String getExpertDescription() {
		return expertDescription;
	}

	public String getValidTime() {
		return validTime;
	}

	public int getState() {
		return state;
	}

	public String getHtmlContent() {
		return htmlContent;
	}
}
