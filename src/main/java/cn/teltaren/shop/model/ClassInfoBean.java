/*
 * Holds one class's id and name as plain fields with getters and setters; an unset id reads as 0
 * and an unset name as null.
 */
package cn.teltaren.shop.model;

/**
 * 班级：id 与名称，供选择班级的弹窗列出。
 */
public class ClassInfoBean {

    private long id;
    private String className;

    public ClassInfoBean() {
    }

    public long getId() {
        return id;
    }

    public String getClassName() {
        return className;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
