/*
 * An ORMLite table row describing the sender of a chat message. Each row links to a message
 * through messageId and carries the sender's id, name, avatar and an int user type.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 聊天消息的发送人（好友）信息
 */
@DatabaseTable
public class FriendBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * generatedId makes the database assign this value on insert. It is the local key, separate
	 * from userId.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	/**
	 * No unique constraint is declared, so several rows may share one messageId or one userId.
	 */
	@DatabaseField
	private String messageId;
	@DatabaseField
	private String userId;
	@DatabaseField
	private String userName;
	/** 头像地址 */
	@DatabaseField
	private String userIcon;
	@DatabaseField
	private int userType;

	/**
	 * ORMLite builds rows through this no-argument constructor when reading, so removing it breaks
	 * queries.
	 */
	public FriendBean() {
	}

	public int getId() {
		return id;
	}

	public String getMessageId() {
		return messageId;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getUserType() {
		return userType;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}
}
