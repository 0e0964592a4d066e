/*
 * Holds one leave entry as a list row: the leave id, the begin, end and creation times as longs,
 * the reason, the student and class names, an int status and an avatar string. Each value is
 * stored and returned as is; the class does not check that the begin time comes before the end
 * time.
 */
package cn.teltaren.xxt.bean;

/**
 * 请假实体类
 */
public class LeaveItem {
    private int leaveId;
    private long beginTime;
    private long endTime;
    private long createDate;
    private String reason;
    private String stuName;
    private String className;
    private int status;
    private String avatar;

    /**
     * Leaves every field at its default (0 or null), for callers that fill the entry through the
     * setters.
     */
    public LeaveItem() {

    }

    public String getAvatar() {
        return avatar;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public String getClassName() {
        return className;
    }

    public long getCreateDate() {
        return createDate;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getLeaveId() {
        return leaveId;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public String getStuName() {
        return stuName;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLeaveId(int leaveId) {
        this.leaveId = leaveId;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStuName(String stuName) {
        this.stuName = stuName;
    }

    /**
     * The argument order differs from the field order: avatar comes before status here. A call
     * that swaps those two values will not compile, because one is a String and the other an int.
     * leaveId is not among the arguments and stays 0.
     */
    public LeaveItem(long beginTime, long endTime, long createDate, String reason, String stuName, String className, String avatar, int status) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.createDate = createDate;
        this.reason = reason;
        this.stuName = stuName;
        this.className = className;
        this.status = status;
        this.avatar = avatar;
    }
}
