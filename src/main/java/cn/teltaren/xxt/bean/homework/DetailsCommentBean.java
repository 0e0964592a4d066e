/*
 * Holds one comment's time and text; dt stays 0 and content null until they are set.
 */
package cn.teltaren.xxt.bean.homework;

/**
 * 作业详情页的一条评论
 */
public class DetailsCommentBean {

	private long dt;
	private String content;

	public DetailsCommentBean() {
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
