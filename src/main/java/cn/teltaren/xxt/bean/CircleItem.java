/*
 * Serializable row model for the circle portal. The type code decides which of the other fields a
 * row uses. users is the only collection, and its User elements must also be Serializable for the
 * row to serialize.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 家校圈门户的一行：班级圈消息（type 1）、外部圈子（2）、成长助手圈子（3）、免费用户提示（4）。
 */
public class CircleItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	/**
	 * A String here, while CampusNews.circleId is an int, so matching the two needs a conversion.
	 */
	private String circleId;
	private String circleName;
	private String desc;
	private String minisite;
	private String newReplayTitle;
	private String imageUrl;
	/**
	 * userCount, postCount and replayCount stay 0 when the value is missing.
	 */
	private int userCount;
	private int postCount;
	private int replayCount;
	/**
	 * Null until set; rows of types that carry no users can leave it null.
	 */
	private List<User> users;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getCircleId() {
		return circleId;
	}

	public void setCircleId(String circleId) {
		this.circleId = circleId;
	}

	public String getCircleName() {
		return circleName;
	}

	public void setCircleName(String circleName) {
		this.circleName = circleName;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getMinisite() {
		return minisite;
	}

	public void setMinisite(String minisite) {
		this.minisite = minisite;
	}

	public String getNewReplayTitle() {
		return newReplayTitle;
	}

	public void setNewReplayTitle(String newReplayTitle) {
		this.newReplayTitle = newReplayTitle;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getUserCount() {
		return userCount;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public int getPostCount() {
		return postCount;
	}

	public void setPostCount(int postCount) {
		this.postCount = postCount;
	}

	public int getReplayCount() {
		return replayCount;
	}

	public void setReplayCount(int replayCount) {
		this.replayCount = replayCount;
	}

	public List<User> getUsers() {
		return users;
	}

	public void setUsers(List<User> users) {
		this.users = users;
	}
}
