/*
 * Adds circle-specific fields to CircleMessage, so a recommended circle carries every inherited
 * message field plus its own. All new fields are Strings, circleId and cpId included, and the
 * setters store them unchanged. Nothing here checks that url or circleImageUrl are well formed.
 */
package cn.teltaren.xxt.bean.homeschool;

import cn.teltaren.xxt.bean.CircleMessage;

/**
 * 一个推荐的引导入学圈（80004）：内容、人数、评论数与头像同班圈消息；url 为圈子页面，cpId 为需授权登录
 * （10084）的应用。
 */
public class GrowthHelperBean extends CircleMessage {

	private String circleId;
	private String title;
	private String circleImageUrl;
	private String url;
	private String cpId;

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCircleImageUrl() {
		return circleImageUrl;
	}

	public void setCircleImageUrl(String circleImageUrl) {
		this.circleImageUrl = circleImageUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}
}
