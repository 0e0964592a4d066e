/*
 * Represents one chat message as a Serializable holder: sender, group, session, id, type and send
 * time. It also holds optional payload parts such as text, title, URL, image, voice, an in-app
 * link, an out link and an extra structured part. Because the class implements Serializable, every
 * object stored in these fields must also be Serializable, or serializing a message fails at
 * runtime.
 */
package cn.teltaren.xxt.bean.xmpp;

import cn.teltaren.xxt.bean.FriendBean;
import cn.teltaren.xxt.bean.GroupBean;
import cn.teltaren.xxt.bean.ImageBean;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * fields changes it and breaks reading of earlier serialized instances.
 */
public class ChatDataBean implements Serializable {
	private GroupBean group;
    private ImageBean img;
    private NativeBean inLink;
    /**
     * Despite its name, this field holds an ExpandBean object, not a string.
     */
    private ExpandBean jsonStr;
    private String messageId;
    private String messageType;
    private PublishBean outLink;
    /**
     * Defaults to 0 when never set, as does skipType.
     */
    private long sendTime;
    private FriendBean sender;
    private String session;
    private int skipType;
    private String title;
    private String txt;
    private String url;
    private VoiceBean voice;
	public GroupBean getGroup() {
		return group;
	}
	public ImageBean getImg() {
		return img;
	}
	public NativeBean getInLink() {
		return inLink;
	}
	public ExpandBean getJsonStr() {
		return jsonStr;
	}
	public String getMessageId() {
		return messageId;
	}
	public String getMessageType() {
		return messageType;
	}
	public PublishBean getOutLink() {
		return outLink;
	}
	public long getSendTime() {
		return sendTime;
	}
	public FriendBean getSender() {
		return sender;
	}
	public String getSession() {
		return session;
	}
	public int getSkipType() {
		return skipType;
	}
	public String getTitle() {
		return title;
	}
	public String getTxt() {
		return txt;
	}
	public String getUrl() {
		return url;
	}
	public VoiceBean getVoice() {
		return voice;
	}
	public void setGroup(GroupBean group) {
		this.group = group;
	}
	public void setImg(ImageBean img) {
		this.img = img;
	}
	public void setInLink(NativeBean inLink) {
		this.inLink = inLink;
	}
	public void setJsonStr(ExpandBean jsonStr) {
		this.jsonStr = jsonStr;
	}
	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}
	public void setMessageType(String messageType) {
		this.messageType = messageType;
	}
	public void setOutLink(PublishBean outLin) {
		this.outLink = outLin;
	}
	public void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}
	public void setSender(FriendBean sender) {
		this.sender = sender;
	}
	public void setSession(String session) {
		this.session = session;
	}
	public void setSkipType(int skipType) {
		this.skipType = skipType;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setTxt(String txt) {
		this.txt = txt;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setVoice(VoiceBean voice) {
		this.voice = voice;
	}
}
