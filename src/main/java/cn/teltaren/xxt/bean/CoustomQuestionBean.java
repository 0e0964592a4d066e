/*
 * Serializable response holding a service hotline as a string and a list of JXQuestionBean
 * entries. Each is read and replaced through its getter and setter, and items stays null until
 * set.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 自定义问题列表
 */
public class CoustomQuestionBean extends BaseResponse implements Serializable {

    /**
     * 服务热线
     */
    private String servicePhone;

    private List<JXQuestionBean> items;


    public List<JXQuestionBean> getItems() {
        return items;
    }

    public String getServicePhone() {
        return servicePhone;
    }

    public void setItems(List<JXQuestionBean> items) {
        this.items = items;
    }

    public void setServicePhone(String servicePhone) {
        this.servicePhone = servicePhone;
    }
}
