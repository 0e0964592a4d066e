package cn.teltaren.xxt.bean.homeschool;

import java.util.List;

/**
 * 一个推荐的引导入学圈（80004）：url 为圈子页面，cpId 为需授权登录（10084）的应用。
 */
public class GrowthHelperBean {

	private String circleId;
	private String title;
	private String content;
	private int userCount;
	private int commentCount;
	private String circleImageUrl;
	private String url;
	private String cpId;
	private List<String> users;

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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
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

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
