/*
 * Holds one theme entry: its own id, a week flag, a product id, image, title and introduction, and
 * the theme's image, detail text, title and sub-title. As a Parcelable, writeToParcel and the
 * Parcel constructor walk these ten fields in the same fixed order.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FoundThemeBean implements Parcelable{

    private long id;
    private boolean isWeek;
    private long productId;
    private String productImage;
    private String productTitle;
    private String productIntroduction;
    private String themeImage;
    private String themeTextDetail;
    private String themeTitle;

    //子主题title
    private String subThemeTitle;

    /**
     * Leaves the flag false, both ids 0 and all strings null.
     */
    public FoundThemeBean() {
    }

    /**
     * Returns the same CREATOR object held in the static field below.
     */
    public static Creator<FoundThemeBean> getCREATOR() {
        return CREATOR;
    }

    public long getId() {
        return id;
    }

    public long getProductId() {
        return productId;
    }

    public String getProductImage() {
        return productImage;
    }

    public String getProductIntroduction() {
        return productIntroduction;
    }

    public String getProductTitle() {
        return productTitle;
    }

    public String getSubThemeTitle() {
        return subThemeTitle;
    }

    public String getThemeImage() {
        return themeImage;
    }

    public String getThemeTextDetail() {
        return themeTextDetail;
    }

    public String getThemeTitle() {
        return themeTitle;
    }


    /**
     * With the getter isWeek and the setter setWeek, JavaBeans naming sees this property as week,
     * not isWeek.
     */
    public boolean isWeek() {
        return isWeek;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public void setProductImage(String productImage) {
        this.productImage = productImage;
    }

    public void setProductIntroduction(String productIntroduction) {
        this.productIntroduction = productIntroduction;
    }

    public void setProductTitle(String productTitle) {
        this.productTitle = productTitle;
    }

    public void setSubThemeTitle(String subThemeTitle) {
        this.subThemeTitle = subThemeTitle;
    }

    public void setThemeImage(String themeImage) {
        this.themeImage = themeImage;
    }

    public void setThemeTextDetail(String themeTextDetail) {
        this.themeTextDetail = themeTextDetail;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public void setWeek(boolean week) {
        isWeek = week;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, the flag as one byte (1 or 0), productId, then seven strings ending
        // with subThemeTitle.
        dest.writeLong(this.id);
        dest.writeByte(this.isWeek ? (byte) 1 : (byte) 0);
        dest.writeLong(this.productId);
        dest.writeString(this.productImage);
        dest.writeString(this.productTitle);
        dest.writeString(this.productIntroduction);
        dest.writeString(this.themeImage);
        dest.writeString(this.themeTextDetail);
        dest.writeString(this.themeTitle);
        dest.writeString(this.subThemeTitle);
    }

    /**
     * Reads the fields in writeToParcel's order, so subThemeTitle, written last, is also read
     * last. A field added in the middle on one side only would misalign every later value.
     */
    protected FoundThemeBean(Parcel in) {
        this.id = in.readLong();
        // Any non-zero byte reads back as true, so a written 1 gives true and 0 gives false.
        this.isWeek = in.readByte() != 0;
        this.productId = in.readLong();
        this.productImage = in.readString();
        this.productTitle = in.readString();
        this.productIntroduction = in.readString();
        this.themeImage = in.readString();
        this.themeTextDetail = in.readString();
        this.themeTitle = in.readString();
        this.subThemeTitle = in.readString();
    }

    /**
     * Android finds this factory through the public static CREATOR name; newArray returns an array
     * of the given size filled with nulls.
     */
    public static final Creator<FoundThemeBean> CREATOR = new Creator<FoundThemeBean>() {
        @Override
        public FoundThemeBean createFromParcel(Parcel source) {
            return new FoundThemeBean(source);
        }

        @Override
        public FoundThemeBean[] newArray(int size) {
            return new FoundThemeBean[size];
        }
    };
}
