/*
 * Carries one order's fields to the order detail page as a Parcelable. writeToParcel writes every
 * field in a fixed order, and the Parcel constructor reads them back in that same order. The
 * nested product list is written and rebuilt through ProductInfo.CREATOR. The no-argument
 * constructor and setters let callers fill an instance field by field.
 */
package cn.teltaren.order.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 订单：状态、手机号、合计费用（每月）、各时间点和所含商品。
 * 以 Parcelable 传给订单详情页。
 */
public class Order implements Parcelable {

    private long id;
    private int orderStatus;
    private String phone;
    /**
     * Stored as float, so fee values are binary approximations; 0.1, for example, is not held
     * exactly.
     */
    private float totalFee;
    private String createTime;
    /** 最后操作（关闭）时间 */
    private String lastOperateTime;
    /** 生效时间 */
    private String takeEffectTime;
    private String orderTime;
    private String unsubscribeTime;
    private List<ProductInfo> productInfos;

    public Order() {
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public String getLastOperateTime() {
        return lastOperateTime;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getPhone() {
        return phone;
    }

    public List<ProductInfo> getProductInfos() {
        return productInfos;
    }

    public String getTakeEffectTime() {
        return takeEffectTime;
    }

    public float getTotalFee() {
        return totalFee;
    }

    public String getUnsubscribeTime() {
        return unsubscribeTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastOperateTime(String lastOperateTime) {
        this.lastOperateTime = lastOperateTime;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setProductInfos(List<ProductInfo> productInfos) {
        this.productInfos = productInfos;
    }

    public void setTakeEffectTime(String takeEffectTime) {
        this.takeEffectTime = takeEffectTime;
    }

    public void setTotalFee(float totalFee) {
        this.totalFee = totalFee;
    }

    public void setUnsubscribeTime(String unsubscribeTime) {
        this.unsubscribeTime = unsubscribeTime;
    }

    /**
     * Zero because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 写入顺序须与 Order(Parcel) 的读取顺序一致。
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A Parcel has no field names. Any field added, removed or moved here must change at the
        // same position in Order(Parcel), or every later read is shifted onto the wrong value.
        dest.writeLong(this.id);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.phone);
        dest.writeFloat(this.totalFee);
        dest.writeString(this.createTime);
        dest.writeString(this.lastOperateTime);
        dest.writeString(this.takeEffectTime);
        dest.writeString(this.orderTime);
        dest.writeString(this.unsubscribeTime);
        // writeTypedList writes -1 for a null list and createTypedArrayList then returns null, so
        // a null product list comes back as null. An empty list comes back as a new empty
        // ArrayList.
        dest.writeTypedList(this.productInfos);
    }

    /**
     * Protected so that outside code builds instances from a Parcel only through CREATOR.
     */
    protected Order(Parcel in) {
        this.id = in.readLong();
        this.orderStatus = in.readInt();
        this.phone = in.readString();
        this.totalFee = in.readFloat();
        this.createTime = in.readString();
        this.lastOperateTime = in.readString();
        this.takeEffectTime = in.readString();
        this.orderTime = in.readString();
        this.unsubscribeTime = in.readString();
        this.productInfos = in.createTypedArrayList(ProductInfo.CREATOR);
    }

    /**
     * Required by the Parcelable contract. Intent.getParcelableExtra and
     * Parcel.createTypedArrayList look up this static field to rebuild orders.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel source) {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };
}
