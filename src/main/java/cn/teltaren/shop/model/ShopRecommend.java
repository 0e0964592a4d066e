/*
 * Plain mutable holder for one recommended shop item, with a getter and setter for each field. It
 * has no Parcel or database mapping. With no constructor declared, numbers start at 0 and strings
 * at null.
 */
package cn.teltaren.shop.model;

/**
 * 商城商品推荐
 */
public class ShopRecommend {
    /**
     * The fields have package access, so classes in cn.teltaren.shop.model can read and write them
     * without the accessors.
     */
    String orderUrl;
    /**
     * productId is a long and cpPrice a float, matching Product's cpId and cpPrice types, so those
     * values copy across without conversion.
     */
    long productId;
    String productImage;
    String productIntroduction;
    String productName;
    /**
     * showOrder and showTrial take any int; the setters do no range checks.
     */
    int showOrder;
    int showTrial;
    int usersNumber;
    float cpPrice;
    /**
     * payMethod has a different name from Product's PaymentMethod, so moving data between the two
     * needs explicit copying rather than name-based mapping.
     */
    int payMethod;

    public float getCpPrice() {
        return cpPrice;
    }

    public String getOrderUrl() {
        return orderUrl;
    }

    public int getPayMethod() {
        return payMethod;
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

    public String getProductName() {
        return productName;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public int getShowTrial() {
        return showTrial;
    }

    public int getUsersNumber() {
        return usersNumber;
    }

    public void setCpPrice(float cpPrice) {
        this.cpPrice = cpPrice;
    }

    public void setOrderUrl(String orderUrl) {
        this.orderUrl = orderUrl;
    }

    public void setPayMethod(int payMethod) {
        this.payMethod = payMethod;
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

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public void setShowTrial(int showTrial) {
        this.showTrial = showTrial;
    }

    public void setUsersNumber(int usersNumber) {
        this.usersNumber = usersNumber;
    }
}
