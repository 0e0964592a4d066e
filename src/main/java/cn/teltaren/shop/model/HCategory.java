/*
 * Groups a list of ClassManagerAppItem entries under one title string; both fields stay null until
 * their setters are called, since nothing initialises them.
 */
package cn.teltaren.shop.model;

import cn.teltaren.xxt.bean.ClassManagerAppItem;

import java.util.List;

/**
 * @description: App分类实体
 */

public class HCategory {
    private String categoryTitle;
    private List< ClassManagerAppItem> items;

    public String getCategoryTitle() {
        return categoryTitle;
    }

    public List<ClassManagerAppItem> getItems() {
        return items;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }

    public void setItems(List<ClassManagerAppItem> items) {
        this.items = items;
    }


}
