/*
 * Carries a product category's id, name and icon URL, and lets the category pass between screens
 * as a Parcelable. writeToParcel and the Parcel constructor must stay in step, and Android
 * rebuilds instances through CREATOR.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 商品分类，以 Parcelable 传给分类页。
 */
public class Category implements Parcelable {

    private long categoryId;
    private String categoryName;
    private String iconUrl;

    /**
     * An instance made this way has id 0 and a null name and icon until the setters run.
     */
    public Category() {
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    /**
     * 写入顺序须与 Category(Parcel) 的读取顺序一致。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.categoryId);
        dest.writeString(this.categoryName);
        dest.writeString(this.iconUrl);
    }

    /**
     * Reads the long first, then the two strings, in the same order as writeToParcel; a new field
     * must be added at the same place in both methods.
     */
    protected Category(Parcel in) {
        this.categoryId = in.readLong();
        this.categoryName = in.readString();
        this.iconUrl = in.readString();
    }

    /**
     * Android finds this field by the name CREATOR when it unparcels, so it must stay public and
     * static; newArray supplies typed Category arrays.
     */
    public static final Creator<Category> CREATOR = new Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };
}
