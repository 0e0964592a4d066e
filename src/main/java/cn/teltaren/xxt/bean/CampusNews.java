/*
 * Post entity used both as a network bean and as an ORMLite row. Fields marked @DatabaseField are
 * columns. images, audios, targetClasses, userType, isHot, lastUpdateTime and topicCircle have no
 * annotation, so a post read back from the table has them null or zero. userType, isHot and
 * lastUpdateTime have getters but no setters, so code outside this class cannot change them except
 * by reflection.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 家校圈动态、兴趣圈子话题（cmd 10041 的 items）；dt 为毫秒时间的字符串。用户库（配置文件的 database）
 * 里有它的表，图片、语音、可见班级不入表。
 */
@DatabaseTable
public class CampusNews implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A plain column, not declared as the table's id.
	 */
	@DatabaseField
	private int id;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String userName;
	@DatabaseField
	private String userThumb;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	/**
	 * Stored as a String, so it has to be parsed as a long before being turned into a date.
	 */
	@DatabaseField
	private String dt;
	@DatabaseField
	private String publishTime;
	/**
	 * Not columns: a post loaded from the database has images and audios null, not empty lists.
	 */
	private List<Image> images;
	private List<Audio> audios;
	@DatabaseField
	private int likeCount;
	@DatabaseField
	private int commentCount;
	/**
	 * isLike, isFavorite and isTop are int flags rather than booleans; when the value is missing
	 * they stay at 0.
	 */
	@DatabaseField
	private int isLike;
	@DatabaseField
	private int isFavorite;
	@DatabaseField
	private int isTop;
	@DatabaseField
	private int status;
	/**
	 * circleId is kept as a column, while the fuller topicCircle object is not; after a database
	 * load only this id remains.
	 */
	@DatabaseField
	private int circleId;
	@DatabaseField
	private int type;
	/**
	 * Not persisted either; the visible classes are lost when the post is read back from the
	 * table.
	 */
	private List<ClassItem> targetClasses;
	@DatabaseField
	private int homeworkId;
	@DatabaseField
	private String likeDesc;
	/**
	 * No setter and no column; only deserialization fills userType, isHot and lastUpdateTime.
	 */
	private int userType;
	private int isHot;
	private long lastUpdateTime;
	/** 话题所在的兴趣圈子 */
	private SquareBean topicCircle;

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

	public String getDt() {
		return dt;
	}

	public void setDt(String dt) {
		this.dt = dt;
	}

	public String getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(String publishTime) {
		this.publishTime = publishTime;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public int getIsLike() {
		return isLike;
	}

	public void setIsLike(int isLike) {
		this.isLike = isLike;
	}

	public int getIsFavorite() {
		return isFavorite;
	}

	public void setIsFavorite(int isFavorite) {
		this.isFavorite = isFavorite;
	}

	public int getIsTop() {
		return isTop;
	}

	public void setIsTop(int isTop) {
		this.isTop = isTop;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCircleId() {
		return circleId;
	}

	public void setCircleId(int circleId) {
		this.circleId = circleId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<ClassItem> getTargetClasses() {
		return targetClasses;
	}

	public void setTargetClasses(List<ClassItem> targetClasses) {
		this.targetClasses = targetClasses;
	}

	public int getHomeworkId() {
		return homeworkId;
	}

	public void setHomeworkId(int homeworkId) {
		this.homeworkId = homeworkId;
	}

	public String getLikeDesc() {
		return likeDesc;
	}

	public void setLikeDesc(String likeDesc) {
		this.likeDesc = likeDesc;
	}

	public int getUserType() {
		return userType;
	}

	public int getIsHot() {
		return isHot;
	}

	public long getLastUpdateTime() {
		return lastUpdateTime;
	}

	public SquareBean getTopicCircle() {
		return topicCircle;
	}

	public void setTopicCircle(SquareBean topicCircle) {
		this.topicCircle = topicCircle;
	}
}
