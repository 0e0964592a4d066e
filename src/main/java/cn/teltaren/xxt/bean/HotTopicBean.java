/*
 * Serializable holder for one hot-topic comment on the sample page: the commenter name, the
 * comment text in common, and the date kept as unparsed text. Every field is null until its setter
 * runs.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 热门话题的评论（示例页用）。
 */
public class HotTopicBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String common;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCommon() {
		return common;
	}

	public void setCommon(String common) {
		this.common = common;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
