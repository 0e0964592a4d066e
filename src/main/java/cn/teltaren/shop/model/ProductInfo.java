/*
 * Carries a detailed product record between Android components as a Parcelable, with a getter and
 * setter for each field. It has no database mapping. Unlike Product, it keeps cpId as a String and
 * cpPrice as an int, and it adds picture lists, evaluations and similar products. writeToParcel
 * and the protected Parcel constructor must list the same fields with the same types in the same
 * order. They cover every int and String field, followed by the two string lists.
 * productEvaluation and similarProducts are not written, so an instance rebuilt from a Parcel has
 * them null.
 */
package cn.teltaren.shop.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 商品数据
 */

public class ProductInfo implements Parcelable {

    private int accessSetEnable;//跳转开关0-关闭，1-开启
    private String consultationUrl;
    private String cpContent;
    private int cpExpire;
    /**
     * Product keeps cpId as a long, so moving an id between the two classes needs parsing or
     * formatting, and a non-numeric string cannot be parsed to a long.
     */
    private String cpId;
    /**
     * An int price cannot hold fractions; casting Product's float price to fit drops them, so 9.9f
     * becomes 9.
     */
    private int cpPrice;
    private String cpFeeDescription;
    private String cpImageUrl;
    private String cpTitle;
    private int famOrderNum;
    private String hotLine;
    private int isAddCart;
    private int isConcerned;
    private int isOrder;
    private int isRecommend;
    private int numParentsOrder;
    private String orderUrl;
    private int paymentMethod;
    private String productDetail;
    private int usersNumber;
    private int isStartUse;
    private int num;

    /**
     * Both string lists go last in the parcel order, after all scalar fields.
     */
    private List<String> cpVideoUrl;
    private List<String> cpPicUrl;
    /**
     * These two members are not parcelled; only in-process instances keep them.
     */
    private List<EvaluationBean> productEvaluation;
    private SimilarProducts similarProducts;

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


    public String getConsultationUrl() {
        return consultationUrl;
    }

    public void setConsultationUrl(String consultationUrl) {
        this.consultationUrl = consultationUrl;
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

    public String getCpId() {
        return cpId;
    }

    public void setCpId(String cpId) {
        this.cpId = cpId;
    }

    public String getCpImageUrl() {
        return cpImageUrl;
    }

    public void setCpImageUrl(String cpImageUrl) {
        this.cpImageUrl = cpImageUrl;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this object's state.
     */
    public List<String> getCpPicUrl() {
        return cpPicUrl;
    }

    public void setCpPicUrl(List<String> cpPicUrl) {
        this.cpPicUrl = cpPicUrl;
    }

    public int getCpPrice() {
        return cpPrice;
    }

    public void setCpPrice(int cpPrice) {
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

    /**
     * The parcelled copy of this list is rebuilt from its strings; a null list round-trips as
     * null.
     */
    public void setCpVideoUrl(List<String> cpVideoUrl) {
        this.cpVideoUrl = cpVideoUrl;
    }

    public int getFamOrderNum() {
        return famOrderNum;
    }

    public void setFamOrderNum(int famOrderNum) {
        this.famOrderNum = famOrderNum;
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

    public int getIsConcerned() {
        return isConcerned;
    }

    public void setIsConcerned(int isConcerned) {
        this.isConcerned = isConcerned;
    }

    public int getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(int isOrder) {
        this.isOrder = isOrder;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public int getIsStartUse() {
        return isStartUse;
    }

    public void setIsStartUse(int isStartUse) {
        this.isStartUse = isStartUse;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getNumParentsOrder() {
        return numParentsOrder;
    }

    public void setNumParentsOrder(int numParentsOrder) {
        this.numParentsOrder = numParentsOrder;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public String getProductDetail() {
        return productDetail;
    }

    public void setProductDetail(String productDetail) {
        this.productDetail = productDetail;
    }

    public List<EvaluationBean> getProductEvaluation() {
        return productEvaluation;
    }

    public void setProductEvaluation(List<EvaluationBean> productEvaluation) {
        this.productEvaluation = productEvaluation;
    }

    public SimilarProducts getSimilarProducts() {
        return similarProducts;
    }

    public void setSimilarProducts(SimilarProducts similarProducts) {
        this.similarProducts = similarProducts;
    }

    public int getUsersNumber() {
        return usersNumber;
    }

    public void setUsersNumber(int usersNumber) {
        this.usersNumber = usersNumber;
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here fixes the position of one value in the parcel. Adding a field means
        // adding a write and a matching read at the same spot, or every later read takes the wrong
        // bytes.
        dest.writeInt(this.accessSetEnable);
        dest.writeString(this.consultationUrl);
        dest.writeString(this.cpContent);
        dest.writeInt(this.cpExpire);
        dest.writeString(this.cpId);
        dest.writeInt(this.cpPrice);
        dest.writeString(this.cpFeeDescription);
        dest.writeString(this.cpImageUrl);
        dest.writeString(this.cpTitle);
        dest.writeInt(this.famOrderNum);
        dest.writeString(this.hotLine);
        dest.writeInt(this.isAddCart);
        dest.writeInt(this.isConcerned);
        dest.writeInt(this.isOrder);
        dest.writeInt(this.isRecommend);
        dest.writeInt(this.numParentsOrder);
        dest.writeString(this.orderUrl);
        dest.writeInt(this.paymentMethod);
        dest.writeString(this.productDetail);
        dest.writeInt(this.usersNumber);
        dest.writeInt(this.isStartUse);
        dest.writeInt(this.num);
        // writeStringList writes -1 for a null list, which createStringArrayList turns back into
        // null.
        dest.writeStringList(this.cpVideoUrl);
        dest.writeStringList(this.cpPicUrl);
    }

    /**
     * Every int field starts at 0 and every reference at null, including both lists and the two
     * nested members.
     */
    public ProductInfo() {
    }

    /**
     * Reads mirror writeToParcel one for one. If only the writes lost
     * writeString(consultationUrl), this constructor would read cpContent's string into
     * consultationUrl and then read cpContent from bytes that were written as the int cpExpire,
     * misaligning every later field.
     */
    protected ProductInfo(Parcel in) {
        this.accessSetEnable = in.readInt();
        this.consultationUrl = in.readString();
        this.cpContent = in.readString();
        this.cpExpire = in.readInt();
        this.cpId = in.readString();
        this.cpPrice = in.readInt();
        this.cpFeeDescription = in.readString();
        this.cpImageUrl = in.readString();
        this.cpTitle = in.readString();
        this.famOrderNum = in.readInt();
        this.hotLine = in.readString();
        this.isAddCart = in.readInt();
        this.isConcerned = in.readInt();
        this.isOrder = in.readInt();
        this.isRecommend = in.readInt();
        this.numParentsOrder = in.readInt();
        this.orderUrl = in.readString();
        this.paymentMethod = in.readInt();
        this.productDetail = in.readString();
        this.usersNumber = in.readInt();
        this.isStartUse = in.readInt();
        this.num = in.readInt();
        // The lists are read last because they were written last; reading them earlier would
        // consume scalar data.
        this.cpVideoUrl = in.createStringArrayList();
        this.cpPicUrl = in.createStringArrayList();
    }

    /**
     * The framework looks up this field by name to recreate ProductInfo objects, and it delegates
     * to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<ProductInfo> CREATOR = new Parcelable.Creator<ProductInfo>() {
        @Override
        public ProductInfo createFromParcel(Parcel source) {
            return new ProductInfo(source);
        }

        @Override
        public ProductInfo[] newArray(int size) {
            // Allocates an array whose slots stay null until filled.
            return new ProductInfo[size];
        }
    };
}
