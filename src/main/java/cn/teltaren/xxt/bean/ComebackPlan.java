/*
 * Plain holder for one notice that needs a receipt: its text fields, its counters and its
 * attachment lists, all set through setters with no validation.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 回执计划（学校计划通知）
 */
public class ComebackPlan {

	/**
	 * Kept as a long; a narrower type could not hold ids beyond the int range.
	 */
	private long msgId;
	private String title;
	private String content;
	private long dt;
	/** 1 已确认 */
	private int isResponsed;
	/** 未回执人数 */
	private int notResponsed;
	/**
	 * The picture and document lists both stay null until set, so callers should check each before
	 * iterating.
	 */
	private List<Image> images;
	private List<FileAddress> documents;

	public ComebackPlan() {
	}

	public String getContent() {
		return content;
	}

	public List<FileAddress> getDocuments() {
		return documents;
	}

	public long getDt() {
		return dt;
	}

	public List<Image> getImages() {
		return images;
	}

	public int getIsResponsed() {
		return isResponsed;
	}

	public long getMsgId() {
		return msgId;
	}

	public int getNotResponsed() {
		return notResponsed;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDocuments(List<FileAddress> documents) {
		this.documents = documents;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public void setIsResponsed(int isResponsed) {
		this.isResponsed = isResponsed;
	}

	public void setMsgId(long msgId) {
		this.msgId = msgId;
	}

	public void setNotResponsed(int notResponsed) {
		this.notResponsed = notResponsed;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
