/*
 * Holds one product's catalog data in two forms: an ORMLite table row and an Android Parcelable.
 * Only the eight @DatabaseField members are stored, with cpId as the key. All seventeen fields
 * cross a Parcel, written by writeToParcel and read back by the protected constructor in the same
 * order. So a Product loaded from the table lacks the unstored fields, while one received through
 * an Intent or Bundle carries them all.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/**
 * 商品bean
 */

@DatabaseTable
public class Product implements Parcelable {


    /**
     * The Android framework finds this static field by name when it rebuilds a Product from a
     * Parcel. It hands the work to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel source) {
            return new Product(source);
        }

        @Override
        public Product[] newArray(int size) {
            // Only allocates the array; every slot stays null until the framework fills it.
            return new Product[size];
        }
    };
    /**
     * cpId : 内容产品ID
     * cpTitle : 内容产品名称（标题）
     * cpContent : 内容简介,简述
     * cpImageUrl :封面URL
     * cpVideoUrl :预览视频地址
     * cpPrice :原价
     * cpExpire :有效期
     * cpFeeDescription : 收费类型
     * orderUrl：订购地址
     */

    private int isChecked = 1;

    /**
     * id = true makes cpId the table's key column, so Products with the same cpId map to the same
     * row.
     */
    @DatabaseField(id = true)
    private long cpId;
    @DatabaseField
    private String cpContent;
    private int usersNumber;
    @DatabaseField
    private String cpImageUrl;
    @DatabaseField
    private float cpPrice;
    @DatabaseField
    private String cpTitle;
    /**
     * SERIALIZABLE stores the whole list as one serialized column, so the list object itself must
     * be Serializable; ArrayList, which createStringArrayList returns, is.
     */
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private List<String> cpVideoUrl;
    private String phone;
    private String cpFeeDescription;
    @DatabaseField
    private int cpExpire;
    @DatabaseField
    private String orderUrl;
    private int isAddCart;
    private String hotLine;
    private int PaymentMethod;//支付方式(0免费；1积分；2超钱；4用券金额来冲抵） 3积分+充钱,6现金+充钱
    private int accessSetEnable;//跳转开关0-关闭，1-开启
    private long categoryId;

    /**
     * 获取跳转开关0-关闭，1-开启
     *
     * @return 跳转开关
     */
    public int getAccessSetEnable() {
        return accessSetEnable;
    }

    /**
     * 设置跳转开关0-关闭，1-开启
     *
     * @param accessSetEnable 跳转开关0-关闭，1-开启
     */
    public void setAccessSetEnable(int accessSetEnable) {
        this.accessSetEnable = accessSetEnable;
    }


    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public String getCpContent() {
        return cpContent;
    }

    public void setCpContent(String cpContent) {
        this.cpContent = cpContent;
    }

    public int getCpExpire() {
        return cpExpire;
    }

    public void setCpExpire(int cpExpire) {
        this.cpExpire = cpExpire;
    }

    public String getCpFeeDescription() {
        return cpFeeDescription;
    }

    public void setCpFeeDescription(String cpFeeDescription) {
        this.cpFeeDescription = cpFeeDescription;
    }

    public long getCpId() {
        return cpId;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public String getCpImageUrl() {
        return cpImageUrl;
    }

    public void setCpImageUrl(String cpImageUrl) {
        this.cpImageUrl = cpImageUrl;
    }

    public float getCpPrice() {
        return cpPrice;
    }

    public void setCpPrice(float cpPrice) {
        this.cpPrice = cpPrice;
    }

    public String getCpTitle() {
        return cpTitle;
    }

    public void setCpTitle(String cpTitle) {
        this.cpTitle = cpTitle;
    }

    public List<String> getCpVideoUrl() {
        return cpVideoUrl;
    }

    public void setCpVideoUrl(List<String> cpVideoUrl) {
        this.cpVideoUrl = cpVideoUrl;
    }

    public String getHotLine() {
        return hotLine;
    }

    public void setHotLine(String hotLine) {
        this.hotLine = hotLine;
    }

    public int getIsAddCart() {
        return isAddCart;
    }

    public void setIsAddCart(int isAddCart) {
        this.isAddCart = isAddCart;
    }

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getUsersNumber() {
        return usersNumber;
    }

    public void setUsersNumber(int usersNumber) {
        this.usersNumber = usersNumber;
    }

    @Override
    public int describeContents() {
        // Zero tells the framework the parcelled data contains no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This sequence of writes is the wire format. The Parcel constructor must read the same
        // types in the same order. Dropping writeInt(usersNumber) alone would make the reader take
        // cpImageUrl's bytes as usersNumber and shift every later field.
        dest.writeLong(this.cpId);
        dest.writeString(this.cpContent);
        dest.writeInt(this.usersNumber);
        dest.writeString(this.cpImageUrl);
        dest.writeFloat(this.cpPrice);
        dest.writeString(this.cpTitle);
        // A null list is written as a length of -1, and createStringArrayList turns that back into
        // null.
        dest.writeStringList(this.cpVideoUrl);
        dest.writeString(this.phone);
        dest.writeString(this.cpFeeDescription);
        dest.writeInt(this.cpExpire);
        dest.writeString(this.orderUrl);
        dest.writeInt(this.isAddCart);
        dest.writeInt(this.isChecked);
        dest.writeString(this.hotLine);
        dest.writeInt(this.PaymentMethod);
        dest.writeInt(this.accessSetEnable);
        dest.writeLong(this.categoryId);
    }

    /**
     * ORMLite builds rows through this no-arg constructor, so isChecked starts at 1 and the other
     * unstored fields stay at their defaults.
     */
    public Product() {
    }

    /**
     * Each read consumes the next value written by writeToParcel, so the two methods must change
     * together. Here isChecked is overwritten with the parcelled value instead of keeping 1.
     */
    protected Product(Parcel in) {
        this.cpId = in.readLong();
        this.cpContent = in.readString();
        this.usersNumber = in.readInt();
        this.cpImageUrl = in.readString();
        this.cpPrice = in.readFloat();
        this.cpTitle = in.readString();
        this.cpVideoUrl = in.createStringArrayList();
        this.phone = in.readString();
        this.cpFeeDescription = in.readString();
        this.cpExpire = in.readInt();
        this.orderUrl = in.readString();
        this.isAddCart = in.readInt();
        this.isChecked = in.readInt();
        this.hotLine = in.readString();
        this.PaymentMethod = in.readInt();
        this.accessSetEnable = in.readInt();
        this.categoryId = in.readLong();
    }
}
