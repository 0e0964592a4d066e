/*
 * Weekly pick entry kept as an ORMLite row per user. The display fields and isRead are read and
 * set through accessors, while the destination fields are only read.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 每周精选（热门话题）的一条：标题、内容、发布时间、是否已读，与它的去处（contentType 1 圈子、2 帖子、
 * 3 网页 h5Url；contentId 为圈子或帖子的编号）；用户库里按 userId 存。
 */
@DatabaseTable
public class IStudyMessBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Generated key that ORMLite fills on insert; no accessor exposes it.
	 */
	@DatabaseField(generatedId = true)
	private int rowId;
	@DatabaseField
	private int userId;
	@DatabaseField
	private String aTitle;
	@DatabaseField
	private long dateCreate;
	@DatabaseField
	private int isRead;
	@DatabaseField
	private String aContent;
	@DatabaseField
	private int contentType;
	@DatabaseField
	private String contentId;
	@DatabaseField
	private String h5Url;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getATitle() {
		return aTitle;
	}

	public void setATitle(String aTitle) {
		this.aTitle = aTitle;
	}

	public long getDateCreate() {
		return dateCreate;
	}

	public void setDateCreate(long dateCreate) {
		this.dateCreate = dateCreate;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * aContent, contentType, contentId and h5Url have getters but no setters, so they are filled
	 * only by reflection, as ORMLite does for annotated fields when it reads rows. contentType
	 * reads 0 until filled, which matches none of 1, 2 or 3.
	 */
	public String getAContent() {
		return aContent;
	}

	public int getContentType() {
		return contentType;
	}

	public String getContentId() {
		return contentId;
	}

	public String getH5Url() {
		return h5Url;
	}
}
