/*
 * Models one message row that ORMLite stores in the sendGroupsMsg table, covering SMS-style
 * notices, public-account broadcasts and group or one-to-one chat. Fields marked @DatabaseField
 * are columns. images, audios and unreadcount live only in memory and come back empty or 0 when a
 * row is loaded. Three contact accessors pick the conversation partner: a group message gives the
 * group, a message sent by the current user gives the receiver, and any other message gives the
 * sender. The own-message check reads the signed-in role from BaseApplication on every call, so
 * the same row can answer differently after the user changes.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 一条短信/消息记录（发出或收到）：receiverId、receiverType 为以“;”分隔的收件人，sendType 为消息类别
 * （4 为短信/老师说）。
 */
@DatabaseTable(tableName = "sendGroupsMsg")
public class SendGroupsMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The database generates id on insert. A new, unsaved object has id 0, and there is no setter,
	 * so the value comes only from the ORM.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String content;
	@DatabaseField
	private long dt;
	@DatabaseField
	private long senderId;
	@DatabaseField
	private int senderType;
	@DatabaseField
	private String senderName;
	@DatabaseField
	private String senderThumb;
	/**
	 * Because several recipients are joined into one string, an own message to two people makes
	 * getContactId return the whole joined value, for example "12;34", rather than a single id.
	 */
	@DatabaseField
	private String receiverId;
	@DatabaseField
	private String receiverType;
	@DatabaseField
	private String recevierName;
	@DatabaseField
	private int isReaded;
	@DatabaseField
	private String msgType;
	@DatabaseField
	private int sendType;
	/** 公众号群发的标题、网页地址与图片（图片不入表） */
	@DatabaseField
	private String title;
	@DatabaseField
	private String url;
	private List<Image> images;
	/** 同类别未读的条数（查询时算出，不入表） */
	private int unreadcount;
	/** 家委群、班群等群聊消息：messageType 1 文字、2 图片、3 语音，isSending 1 为发送中，gropuId 为群 id（单聊 "0"），语音不入表 */
	@DatabaseField
	private int messageType;
	@DatabaseField
	private int isSending;
	@DatabaseField
	private String gropuId;
	@DatabaseField
	private String groupName;
	@DatabaseField
	private int groupType;
	@DatabaseField
	private String groupThumb;
	@DatabaseField
	private int subSendType;
	@DatabaseField
	private int schoolId;
	@DatabaseField
	private long tid;
	@DatabaseField
	private String remark;
	private List<Audio> audios;

	/** 会话的对方编号：群消息为群，自己发出的为收件人，否则为发件人 */
	public String getContactId() {
		return isGroupMessage() ? gropuId : isOwnMessage() ? receiverId : String.valueOf(senderId);
	}

	/** 会话的对方名字（同 {@link #getContactId}） */
	public String getContactName() {
		return isGroupMessage() ? groupName : isOwnMessage() ? recevierName : senderName;
	}

	/** 会话的对方头像（同 {@link #getContactId}；收件人没有头像） */
	public String getContactHeadPic() {
		// For an own message this returns an empty string rather than null, so image loaders
		// receive a non-null value.
		return isGroupMessage() ? groupThumb : isOwnMessage() ? "" : senderThumb;
	}

	/** 发送时间（同 dt） */
	public Long getCreateTime() {
		return dt;
	}

	/**
	 * A null gropuId and the value "0" both mean not a group. Any other value, even an empty
	 * string, makes the row a group message.
	 */
	private boolean isGroupMessage() {
		return gropuId != null && !"0".equals(gropuId);
	}

	/**
	 * When no role is signed in, this returns false. Every non-group row is then treated as
	 * incoming and shows the sender.
	 */
	private boolean isOwnMessage() {
		cn.teltaren.xxt.bean.Role role = cn.teltaren.xxt.ui.BaseApplication.getRole();
		return role != null && role.getUserId() == senderId;
	}

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDt() {
		return dt;
	}

	public void setDt(long dt) {
		this.dt = dt;
	}

	public long getSenderId() {
		return senderId;
	}

	public void setSenderId(long senderId) {
		this.senderId = senderId;
	}

	public int getSenderType() {
		return senderType;
	}

	public void setSenderType(int senderType) {
		this.senderType = senderType;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderThumb() {
		return senderThumb;
	}

	public void setSenderThumb(String senderThumb) {
		this.senderThumb = senderThumb;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getReceiverType() {
		return receiverType;
	}

	public void setReceiverType(String receiverType) {
		this.receiverType = receiverType;
	}

	public String getRecevierName() {
		return recevierName;
	}

	public void setRecevierName(String recevierName) {
		this.recevierName = recevierName;
	}

	public int getIsReaded() {
		return isReaded;
	}

	public void setIsReaded(int isReaded) {
		this.isReaded = isReaded;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public List<Image> getImages() {
		return images;
	}

	public void setImages(List<Image> images) {
		this.images = images;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getIsSending() {
		return isSending;
	}

	public void setIsSending(int isSending) {
		this.isSending = isSending;
	}

	public String getGropuId() {
		return gropuId;
	}

	public void setGropuId(String gropuId) {
		this.gropuId = gropuId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getGroupType() {
		return groupType;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public String getGroupThumb() {
		return groupThumb;
	}

	public void setGroupThumb(String groupThumb) {
		this.groupThumb = groupThumb;
	}

	public int getSubSendType() {
		return subSendType;
	}

	public void setSubSendType(int subSendType) {
		this.subSendType = subSendType;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public long getTid() {
		return tid;
	}

	public void setTid(long tid) {
		this.tid = tid;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public List<Audio> getAudios() {
		return audios;
	}

	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}

	/**
	 * Not a column, so after a row is loaded from the table this reads 0 until code sets it.
	 */
	public int getUnreadcount() {
		return unreadcount;
	}

	public void setUnreadcount(int unreadcount) {
		this.unreadcount = unreadcount;
	}
}
