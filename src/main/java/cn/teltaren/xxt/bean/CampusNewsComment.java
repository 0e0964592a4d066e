package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 动态的评论（cmd 10049 的 items）；status 为 "2" 的已删除。
 */
public class CampusNewsComment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private int userId;
	private String userName;
	private String userThumb;
	private String content;
	private String dt;
	private String status;
	private int likeCount;
	private int isLike;
	private int userType;
	/** 热评 */
	private int isHot;
	/** 家长、老师的回复数 */
	private int parentComments;
	private int teacherComments;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserThumb() {
		return userThumb;
	}

	public void setUserThumb(String userThumb) {
		this.userThumb = userThumb;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getUserType() {
		return userType;
	}

	public int getIsHot() {
		return isHot;
	}

	public int getParentComments() {
		return parentComments;
	}

	public int getTeacherComments() {
		return teacherComments;
	}
}
