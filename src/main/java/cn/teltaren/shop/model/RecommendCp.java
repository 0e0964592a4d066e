/*
 * Holds one recommended category for the home page: its id, title, description and an array of
 * icon URLs, with getters and setters and no logic.
 */
package cn.teltaren.shop.model;

/**
 * 首页推荐的应用分类
 */
public class RecommendCp {

    /**
     * The id is text here, while Category uses a long, so matching the two needs a conversion.
     */
    private String categoryId;
    private String title;
    private String content;
    private String[] iconUrlList;

    public RecommendCp() {
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Returns the array itself, so writes by the caller change this object.
     */
    public String[] getIconUrlList() {
        return iconUrlList;
    }

    public String getTitle() {
        return title;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconUrlList(String[] iconUrlList) {
        this.iconUrlList = iconUrlList;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
