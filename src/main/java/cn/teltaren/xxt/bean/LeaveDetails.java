/*
 * Holds the details of one leave request: the leave id, the begin and end times as long values, a
 * free-text reason and an int status. The fields are read and written only through plain
 * accessors, with no checks between them.
 */
package cn.teltaren.xxt.bean;

/**
 * 申请请假详情
 */
public class LeaveDetails {
    private int leaveId;
    private long beginTime;
    private long endTime;
    private String reason;
    private int status;


    public LeaveDetails() {

    }

    public long getBeginTime() {
        return beginTime;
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

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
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

    /**
     * Fills every field except leaveId, so a record built this way keeps leaveId at 0 until
     * setLeaveId is called.
     */
    public LeaveDetails(long beginTime, long endTime, String reason, int status) {
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.reason = reason;
        this.status = status;
    }
}
