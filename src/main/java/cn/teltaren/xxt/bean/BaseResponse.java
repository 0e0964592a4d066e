/*
 * Shared base for the older responses such as Ask4LeaveList and AtSchoolsList. Success is state 1,
 * not 0 as in BaseModel's error_code.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 服务器返回的公共字段：state（1 成功）与 msg（提示信息）。
 */
public class BaseResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 返回状态，1 为成功 */
    private int state;
    /** 返回信息 */
    private String msg;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
