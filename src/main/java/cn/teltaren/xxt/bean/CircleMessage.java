/*
 * Plain holder for one circle message, read and written only through its getters and setters;
 * nothing is checked, so fields that are never set stay null or zero.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 班圈的一条消息（100412）：内容、参与人数、评论数和参与者头像。
 */
public class CircleMessage {

	private String content;
	private int userCount;
	private int commentCount;
	/**
	 * Avatar entries for the participants; userCount is a separate field, and nothing ties it to
	 * this list's size.
	 */
	private List<String> users;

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

	public List<String> getUsers() {
		return users;
	}

	public void setUsers(List<String> users) {
		this.users = users;
	}
}
