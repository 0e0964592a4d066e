/*
 * Stores one red-dot unread record that ORMLite keeps in the trackPoint table: a generated id plus
 * session id, message id, unread count, jump type and jump url. The id has no accessor, so only
 * the database assigns it on insert. ORMLite needs the empty constructor to create objects when
 * loading rows; removing it would break queries.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 推送消息的红点记录：按跳转类型（skipType）统计未读数。
 */
@DatabaseTable(tableName = "trackPoint")
public class TrackPointBean {

    /** 自增id **/
    @DatabaseField(generatedId = true)
    private long id;

    /** 会话ID **/
    @DatabaseField
    private String sessionId;

    /** 消息ID **/
    @DatabaseField
    private String messageId;

    /** 未读数 **/
    @DatabaseField
    private int unreadCount;

    /** 跳转类型 **/
    @DatabaseField
    private int type;

    /** 跳转地址 **/
    @DatabaseField
    private String url;

    public TrackPointBean() {
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
