/*
 * Models one home-page conversation entry that ORMLite keeps in the "session" table and that can
 * also go through Java serialization. transToSessionBean copies the routing and timing fields of a
 * MessageRecordBean into this instance and keeps the whole record as JSON text in msgRescordJson.
 * Name, icon, unread count, pin state and text are set only through setters or the full
 * constructor, and text is never stored in the table.
 */
package cn.teltaren.xxt.bean;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import com.alibaba.fastjson.JSON;

import java.io.Serializable;

/**首页消息列表对象
 */

@DatabaseTable(tableName = "session")
public class SessionBean implements Serializable {


    /**
     * Fixed so that serialized instances still match while the class changes in compatible ways.
     */
    private static final long serialVersionUID = 1L;

    /** 自增id **/
    @DatabaseField(generatedId = true)
    private long id;
    /** 更新时间 **/
    @DatabaseField
    private long lastUpdateTime;

    /** 会话ID **/
    @DatabaseField
    private String sessionId;

    /** 会话名称 **/
    @DatabaseField
    private String sessionName;

    /** 会话ICON **/
    @DatabaseField
    private String sessionIcon;

    /** 会话类型 **/
    @DatabaseField
    private String sessionType;

    /** 最新一条记录ID **/
    @DatabaseField
    private String lastMessageId;

    /** 发送者ID **/
    @DatabaseField
    private String senderId;

    /** 接收者ID **/
    @DatabaseField
    private String receiverId;

    /** 群ID **/
    @DatabaseField
    private String groupId;

    /** 未读消息数量 **/
    @DatabaseField
    private int unreadCount;

    /** 消息记录**/
    @DatabaseField
    private String msgRescordJson;

    /** 群详细**/
    @DatabaseField
    private String groupJson;

    /** 置顶 **/
    @DatabaseField
    private int isTop = 0;

    /** 消息内容**/
    private String text;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupJson() {
        return groupJson;
    }

    public long getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public String getLastMessageId() {
        return lastMessageId;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public String getMsgRescordJson() {
        return msgRescordJson;
    }

    public String getReceiverId() {
        return receiverId;
    }


    public String getSenderId() {
        return senderId;
    }

    public String getSessionIcon() {
        return sessionIcon;
    }

    public String getSessionId() {
        return sessionId;
    }


    public String getSessionName() {
        return sessionName;
    }


    public String getSessionType() {
        return sessionType;
    }

    public String getText() {
        return text;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    /**
     * Takes an int that is widened into the long id; ORMLite normally assigns id itself on insert
     * because it is a generated id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setLastMessageId(String lastMessageId) {
        this.lastMessageId = lastMessageId;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setMsgRescordJson(String msgRescordJson) {
        this.msgRescordJson = msgRescordJson;
    }

    public void setReceiverId(String receiverId) {
        this.receiverId = receiverId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public void setSessionIcon(String sessionIcon) {
        this.sessionIcon = sessionIcon;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    public void setSessionType(String sessionType) {
        this.sessionType = sessionType;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Fills this instance in place and returns it, but only for six session types: chat, gChat,
     * system-icon_notice, ework_gChat, classAttendance and attendanceNotice. Any other type, or a
     * null or empty one, returns null and leaves the object unchanged. Fields this method does not
     * set keep their earlier values.
     */
    public SessionBean transToSessionBean(MessageRecordBean messageRecordBean) {
    	String msgType = messageRecordBean.getSessionType();
        // TextUtils.isEmpty is true for both null and "", so a missing type reaches the final
        // return null instead of failing on equals.
        if(!TextUtils.isEmpty(msgType)){
	        if((msgType.equals("chat") || msgType.equals("gChat"))
	        		|| msgType.equals("system-icon_notice")
	        		|| msgType.equals("ework_gChat")
	        		|| msgType.equals("classAttendance")
	        		|| msgType.equals("attendanceNotice")){
		    	this.sessionId = messageRecordBean.getSessionId();
		        this.sessionType = messageRecordBean.getSessionType();
		        this.lastMessageId = messageRecordBean.getMessageId();
		        this.senderId = messageRecordBean.getSenderId();
		        // If the record has no session id, receiverId is left as it was.
		        if(this.sessionId!=null){
		        	if(!msgType.equals("system-icon_notice")){
		        		// Keeps the part after the first hyphen: "12-34" gives "34". With no
		        		// hyphen, indexOf returns -1, the start index becomes 0, and "abc" stays
		        		// "abc".
		        		this.receiverId = this.sessionId.substring(this.sessionId.indexOf("-")+1);
		        	}else{
		        		// System notices use the whole session id as the receiver.
		        		this.receiverId = this.sessionId;
		        	}
		        }
		        // Only "gChat" copies the group fields; "ework_gChat" and the other types leave
		        // groupId and groupJson untouched.
		        if(msgType.equals("gChat")){
		        	this.groupId = messageRecordBean.getGroupId();
		        	this.groupJson = messageRecordBean.getGroupJson();
		        }
		        this.lastUpdateTime = messageRecordBean.getSendTime();
		        // fastjson serializes the full record, so the message content is kept even though
		        // only some of its fields are copied into columns.
		        this.msgRescordJson = JSON.toJSONString(messageRecordBean);
		        return this;
	        }else{
	        	return null;
	        }
        }
        return null;
    }

    /**
     * Copies each argument unchanged with no checks; the caller must pass values in this parameter
     * order.
     */
    public SessionBean(long id,String sessionId,String sessionName,String sessionIcon,
    		String sessionType,String lastMessageId,String senderId,String receiverId,
    		String groupId,long lastUpdateTime,int unreadCount,String msgRescordJson,
    		String groupJson,String text,int isTop){
    	this.id = id;
    	this.sessionId = sessionId;
    	this.sessionName = sessionName;
    	this.sessionIcon = sessionIcon;
        this.sessionType = sessionType;
        this.lastMessageId = lastMessageId;
        this.senderId = senderId;
        this.receiverId = receiverId;
        this.groupId = groupId;
        this.lastUpdateTime = lastUpdateTime;
        this.unreadCount = unreadCount;
        this.msgRescordJson = msgRescordJson;
        this.groupJson = groupJson;
        this.text = text;
        this.isTop = isTop;

    }
    /**
     * ORMLite and other frameworks need a no-argument constructor to create instances.
     */
    public SessionBean(){

    }

}
