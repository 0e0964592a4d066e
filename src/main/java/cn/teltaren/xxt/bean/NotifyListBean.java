/*
 * Holds one notice with its text, sender, flags, timestamps and three attached lists: audio clips,
 * images and reply items. The reply list has two getter/setter pairs, one named responseItems and
 * one named responsedItems, and both pairs read and write the same field. Serializing an instance
 * succeeds only if the objects in its lists are serializable too.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 好通知实体类
 * 
 * @ClassName: NotifyListBean
 */
public class NotifyListBean implements Serializable {

	
	/**
	 * Fixed at 1L, so Java does not derive the version from the fields. A serialized copy still
	 * reads after the fields change, and fields it lacks stay at their defaults.
	 */
	private static final long serialVersionUID = 1L;
	private List<Audio> audios;
	private String content;
	private String content2;
	/**
	 * dt is a long here, while the reply items keep their own dt as a String.
	 */
	private long dt;
	private List<Image> images;
	private int important;
	private int isRead;
	private int isResponsed;
	private String msgId;
	private int msgNotifyType;
	/**
	 * notResponsed is a String, while isResponsed beside it is an int flag.
	 */
	private String notResponsed;
	private int notiType;
	private long notifyTimeSpan;
	private int notifylistbeanid;
	/**
	 * The field carries no ORMLite annotation here, unlike the generated id of the same name in
	 * NotifyPersonBean.
	 */
	private int receiverCount;
	/**
	 * The single backing field for both reply-list accessor pairs. The list is stored as passed,
	 * so changes made to it later by the caller show up here.
	 */
	private List<NotifyMyHuiFuBean> responseItems;
	private String sender;
	private String sign;
	private String teacherId;
	private String title;
	public List<Audio> getAudios() {
		return audios;
	}
	public String getContent() {
		return content;
	}
	public String getContent2() {
		return content2;
	}
	public long getDt() {
		return dt;
	}
	public List<Image> getImages() {
		return images;
	}
	

	public int getImportant() {
		return important;
	}
	public int getIsRead() {
		return isRead;
	}
	public int getIsResponsed() {
		return isResponsed;
	}
	public String getMsgId() {
		return msgId;
	}
	public int getMsgNotifyType() {
		return msgNotifyType;
	}
	public String getNotResponsed() {
		return notResponsed;
	}
	public int getNotiType() {
		return notiType;
	}
	public long getNotifyTimeSpan() {
		return notifyTimeSpan;
	}
	public int getNotifylistbeanid() {
		return notifylistbeanid;
	}
	public int getReceiverCount() {
		return receiverCount;
	}
	public List<NotifyMyHuiFuBean> getResponseItems() {
		return responseItems;
	}
	/**
	 * Returns the same list as getResponseItems. A mapper keyed on either property name reads the
	 * same data.
	 */
	public List<NotifyMyHuiFuBean> getResponsedItems() {
		return responseItems;
	}
	public String getSender() {
		return sender;
	}
	public String getSign() {
		return sign;
	}
	public String getTeacherId() {
		return teacherId;
	}
	
	public String getTitle() {
		return title;
	}
	public void setAudios(List<Audio> audios) {
		this.audios = audios;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public void setDt(long dt) {
		this.dt = dt;
	}
	public void setImages(List<Image> images) {
		this.images = images;
	}
	
	public void setImportant(int important) {
		this.important = important;
	}
	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}
	public void setIsResponsed(int isResponsed) {
		this.isResponsed = isResponsed;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public void setMsgNotifyType(int msgNotifyType) {
		this.msgNotifyType = msgNotifyType;
	}
	public void setNotResponsed(String notResponsed) {
		this.notResponsed = notResponsed;
	}
	public void setNotiType(int notiType) {
		this.notiType = notiType;
	}
	public void setNotifyTimeSpan(long notifyTimeSpan) {
		this.notifyTimeSpan = notifyTimeSpan;
	}
	public void setNotifylistbeanid(int notifylistbeanid) {
		this.notifylistbeanid = notifylistbeanid;
	}
	public void setReceiverCount(int receiverCount) {
		this.receiverCount = receiverCount;
	}
	public void setResponseItems(List<NotifyMyHuiFuBean> responseItems) {
		this.responseItems = responseItems;
	}
	/**
	 * Writes the same field as setResponseItems, so whichever setter runs last decides the list.
	 */
	public void setResponsedItems(
			List<NotifyMyHuiFuBean> responseItems) {
		this.responseItems = responseItems;
	}
	public void setSender(String sender) {
		this.sender = sender;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	
}
