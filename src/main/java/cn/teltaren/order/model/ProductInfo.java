/*
 * Describes one product inside an order and travels as an element of Order's Parcelable list. The
 * five fields are written and read in one fixed order, and Order(Parcel) uses CREATOR to rebuild
 * each element.
 */
package cn.teltaren.order.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 订单中的一件商品：名称、图片、每月价格、资费说明和订购地址
 */
public class ProductInfo implements Parcelable {

    private String name;
    private String imagePath;
    private float price;
    /** 资费说明 */
    private String chargeDes;
    private String orderUrl;

    public ProductInfo() {
    }

    public String getChargeDes() {
        return chargeDes;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getName() {
        return name;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public float getPrice() {
        return price;
    }

    public void setChargeDes(String chargeDes) {
        this.chargeDes = chargeDes;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入顺序须与 ProductInfo(Parcel) 的读取顺序一致。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order name, imagePath, price, chargeDes, orderUrl must match the constructor below
        // exactly. A field added in only one place misaligns every later value.
        dest.writeString(this.name);
        dest.writeString(this.imagePath);
        dest.writeFloat(this.price);
        dest.writeString(this.chargeDes);
        dest.writeString(this.orderUrl);
    }

    protected ProductInfo(Parcel in) {
        this.name = in.readString();
        this.imagePath = in.readString();
        this.price = in.readFloat();
        this.chargeDes = in.readString();
        this.orderUrl = in.readString();
    }

    /**
     * Order's writeTypedList calls writeToParcel for each element, and Order(Parcel) passes this
     * CREATOR to createTypedArrayList.
     */
    public static final Creator<ProductInfo> CREATOR = new Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            return new ProductInfo(source);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            return new ProductInfo[size];
        }
    };
}
