/*
 * Chat message that serves as both a network bean and an ORMLite row. rowId is the generated
 * primary key, every @DatabaseField is a column, and images and audios live only in memory. The
 * annotated fields are split into two blocks, with the second after the first block's accessors,
 * but all of them belong to the same table.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 聊天消息；新闻详情从打开它的消息（extra "chatMsg"）中接过它。公众号发来的消息 sendType 1、
 * groupType 22，groupId 为公众号 id；用户库里有它的表（{@link cn.teltaren.xxt.db.ChatMessageDao}）。
 */
@DatabaseTable
public class ChatMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * ORMLite assigns rowId when the row is created. A new object holds 0 until it is saved.
	 */
	@DatabaseField(generatedId = true)
	private int rowId;
	/**
	 * A separate String column, not the key. Nothing in this mapping stops two rows from sharing a
	 * msgId.
	 */
	@DatabaseField
	private String msgId;
	/**
	 * senderId is a long while receiverId is a String, so comparing a sender with a receiver needs
	 * a conversion.
	 */
	@DatabaseField
	private long senderId;
	@DatabaseField
	private String senderName;
	@DatabaseField
	private String groupId;
	@DatabaseField
	private int groupType;
	@DatabaseField
	private int sendType;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private String url;
	/**
	 * A long here, unlike CampusNews.dt, which is a String.
	 */
	@DatabaseField
	private long dt;
	/**
	 * int flag that stays 0 until set.
	 */
	@DatabaseField
	private int isRead;
	/** 推送来的消息（LoadDataService）：发件人身份、子类别、消息类别（13 为群发给本地各群）与作业 id */
	@DatabaseField
	private int senderType;
	@DatabaseField
	private int subSendType;
	@DatabaseField
	private int messageType;
	/**
	 * tid is a long column that stays 0 for messages without one.
	 */
	@DatabaseField
	private long tid;

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public int getSubSendType() {
		return subSendType;
	}

	public void setSubSendType(int subSendType) {
		this.subSendType = subSendType;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public int getSendType() {
		return sendType;
	}

	public void setSendType(int sendType) {
		this.sendType = sendType;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/** 单聊的收件人；msgType "0" 为自己发出的 */
	@DatabaseField
	private String msgType;
	@DatabaseField
	private String receiverId;
	@DatabaseField
	private String receiverName;
	@DatabaseField
	private String receiverType;
	/** 群聊消息的群名；消息列表（10011）带来的图片与语音（不入表） */
	@DatabaseField
	private String groupName;
	/**
	 * No annotation: after a database load, images and audios are null even if the message
	 * originally had them.
	 */
	private List<Image> images;
	private List<Audio> audios;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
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

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}
}
