/*
 * Holds the server's reply to an invite: a status code, a message and a list of families.
 * TuijianAddUserActivity shows msg when status is -1 and treats any other status as success.
 */
package cn.teltaren.shop.model;

import java.util.List;

/**
 * 邀请家人/加入家庭的结果
 */
public class InviteFamilyBean {

    /** -1 表示被拒绝，msg 为提示 */
    private int status;
    private String msg;
    /** 家庭列表 */
    private List<FamilyInfoBean> items;

    public InviteFamilyBean() {
    }

    /**
     * Returns the list itself, which is null until set.
     */
    public List<FamilyInfoBean> getItems() {
        return items;
    }

    public String getMsg() {
        return msg;
    }

    public int getStatus() {
        return status;
    }

    public void setItems(List<FamilyInfoBean> items) {
        this.items = items;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
