/*
 * Response payload that adds a list of class-management app items to the base response fields.
 */
package cn.teltaren.xxt.bean;

import java.util.List;

/**
 * 班级管理-功LIST列表
 */
public class ClassManagerAppList extends BaseResponse {

    private List<ClassManagerAppItem> items;

    public List<ClassManagerAppItem> getItems() {
        return items;
    }

    public void setItems(List<ClassManagerAppItem> items) {
        this.items = items;
    }
}
