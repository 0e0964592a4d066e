/*
 * Holds one product as an ORMLite table row keyed by cpId and as an Android Parcelable passed
 * between components. Only fields marked @DatabaseField are stored; usersNumber, phone,
 * cpFeeDescription, isAddCart, isChecked, hotLine, PaymentMethod and accessSetEnable travel only
 * through setters and the parcel. The parcel carries no field names, so writeToParcel and the
 * Parcel constructor must handle the same sixteen fields in the same order with matching types.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * With no tableName given, ORMLite derives the table name from the class.
 */
@DatabaseTable
public class Product implements Parcelable {

    /**商品id*/
    @DatabaseField(id = true)
    private String cpId;
    /**商品内容*/
    @DatabaseField
    private String cpContent;
    /**使用此服务的人数*/
    private int usersNumber;
    /**商品图片*/
    @DatabaseField
    private String cpImageUrl;
    /**商品价格
     */
    @DatabaseField
    private float cpPrice;
    /**商品标题*/
    @DatabaseField
    private String cpTitle;
    /**商品视频*/
    @DatabaseField(dataType = DataType.SERIALIZABLE)
    private String[] cpVideoUrl;
    /**电话*/
    private String phone;
    /**商品计费规则说明*/
    private String cpFeeDescription;
    @DatabaseField
    private int cpExpire;
    /**订单链接地址*/
    @DatabaseField
    private String orderUrl;

    /**
     * Not persisted; an int flag reachable through two accessor pairs, getIsAddCart/setIsAddCart
     * and isAddCart/setAddCart, all of which touch this same field.
     */
    private int isAddCart;

    /**
     * Not persisted, so a row loaded from the database always starts at 1; the Parcel constructor
     * overwrites it with whatever value was sent.
     */
    private int isChecked = 1;

    private String hotLine;

    private int PaymentMethod;
    private int accessSetEnable;

    public int getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(int isChecked) {
        this.isChecked = isChecked;
    }

    public int getIsAddCart() {
        return isAddCart;
    }

    public void setIsAddCart(int isAddCart) {
        this.isAddCart = isAddCart;
    }

    public int getAccessSetEnable() {
        return accessSetEnable;
    }

    public void setAccessSetEnable(int accessSetEnable) {
        this.accessSetEnable = accessSetEnable;
    }

    /**
     * ORMLite needs a no-argument constructor to build instances when it reads rows.
     */
    public Product() {

    }

    public String getCpContent() {
        return cpContent;
    }

    public int getCpExpire() {
        return cpExpire;
    }

    public String getCpFeeDescription() {
        return cpFeeDescription;
    }

    public String getCpId() {
        return cpId;
    }

    public String getCpImageUrl() {
        return cpImageUrl;
    }

    public float getCpPrice() {
        return cpPrice;
    }

    public String getCpTitle() {
        return cpTitle;
    }

    public String[] getCpVideoUrl() {
        return cpVideoUrl;
    }

    public String getPhone() {
        return phone;
    }

    public int getUsersNumber() {
        return usersNumber;
    }

    public String getHotLine() {
        return hotLine;
    }

    public void setHotLine(String hotLine) {
        this.hotLine = hotLine;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; createStringArray pairs with
     * writeStringArray and gives back null when a null array was written.
     */
    protected Product(Parcel in) {
        cpId = in.readString();
        cpContent = in.readString();
        usersNumber = in.readInt();
        cpImageUrl = in.readString();
        cpPrice = in.readFloat();

        cpTitle = in.readString();
        cpVideoUrl = in.createStringArray();
        phone = in.readString();
        cpFeeDescription = in.readString();
        cpExpire = in.readInt();
        orderUrl = in.readString();
        isAddCart = in.readInt();
        isChecked = in.readInt();
        hotLine = in.readString();
        PaymentMethod = in.readInt();
        accessSetEnable = in.readInt();
    }

    /**
     * The Parcelable framework looks up this static CREATOR to rebuild instances and arrays from a
     * parcel.
     */
    public static final Creator<Product> CREATOR = new Creator<Product>() {
        @Override
        public Product createFromParcel(Parcel in) {
            return new Product(in);
        }

        @Override
        public Product[] newArray(int size) {
            return new Product[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cpId);
        dest.writeString(cpContent);
        dest.writeInt(usersNumber);
        dest.writeString(cpImageUrl);
        dest.writeFloat(cpPrice);
        dest.writeString(cpTitle);
        dest.writeStringArray(cpVideoUrl);
        dest.writeString(phone);
        dest.writeString(cpFeeDescription);
        dest.writeInt(cpExpire);
        dest.writeString(orderUrl);
        dest.writeInt(isAddCart);
        dest.writeInt(isChecked);
        dest.writeString(hotLine);
        dest.writeInt(PaymentMethod);
        dest.writeInt(accessSetEnable);
    }

    public void setCpContent(String cpContent) {
        this.cpContent = cpContent;
    }

    public void setCpExpire(int cpExpire) {
        this.cpExpire = cpExpire;
    }

    public void setCpFeeDescription(String cpFeeDescription) {
        this.cpFeeDescription = cpFeeDescription;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public void setCpImageUrl(String cpImageUrl) {
        this.cpImageUrl = cpImageUrl;
    }

    public void setCpPrice(float cpPrice) {
        this.cpPrice = cpPrice;
    }

    public void setCpTitle(String cpTitle) {
        this.cpTitle = cpTitle;
    }

    public void setCpVideoUrl(String[] cpVideoUrl) {
        this.cpVideoUrl = cpVideoUrl;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setUsersNumber(int usersNumber) {
        this.usersNumber = usersNumber;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    /**
     * Returns the same value as getIsAddCart.
     */
    public int isAddCart() {
        return isAddCart;
    }

    public void setAddCart(int addCart) {
        isAddCart = addCart;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    /**
     * Overload taking int; a call with an int argument such as setCpPrice(5) picks this one and
     * stores 5.0f in the float field.
     */
    public void setCpPrice(int price) {
        cpPrice = price;
    }
}
