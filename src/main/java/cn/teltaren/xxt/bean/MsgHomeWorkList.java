/*
 * Holds one homework-list entry refetched for the message home page: class and group ids as
 * strings, a long id and receiver id, a name, a thumb string and an int user type. No
 * serialVersionUID is declared, so Java derives one from the class shape, and adding or removing a
 * field makes older serialized copies unreadable.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 消息首页作业列表重新获取的返回bean
 */
public class MsgHomeWorkList implements Serializable {
    /**
     * classId and groupId are strings here, while id and receiverId are longs, so comparing them
     * needs a conversion.
     */
    private String classId;
    private String groupId;
    private long id;
    private String name;
    private long receiverId;
    private String thumb;
    private int userType;

    public String getClassId() {
        return classId;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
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

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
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
