/*
 * Holds one notice-list entry refetched for the message home page, shaped like MsgHomeWorkList
 * except that its key is noticeId rather than id. It has no declared serialVersionUID, so any
 * change to its fields changes the derived one and breaks reading copies serialized before the
 * change.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 消息首页通知列表重新获取的返回bean
 */
public class MsgNotifyList implements Serializable {

    private String classId;
    private String groupId;
    private String name;
    /**
     * noticeId is a long, while classId and groupId stay strings as they were received.
     */
    private long noticeId;
    private long receiverId;
    private String thumb;
    private int userType;

    public String getClassId() {
        return classId;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public long getNoticeId() {
        return noticeId;
    }

    public long getReceiverId() {
        return receiverId;
    }

    public String getThumb() {
        return thumb;
    }

    public int getUserType() {
        return userType;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNoticeId(long noticeId) {
        this.noticeId = noticeId;
    }

    public void setReceiverId(long receiverId) {
        this.receiverId = receiverId;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
