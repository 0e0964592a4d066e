/*
 * Holds one similar product shown on a product's detail page: its id, name, description, image
 * URL, price and order count, through plain getters and setters.
 */
package cn.teltaren.shop.model;

/**
 * 商品详情中的同类商品
 */
public class SimilarProducts {

    /**
     * A long product id, the same kind of id that InviteFamilyRequestBody carries as cpId.
     */
    private long cpId;
    private String productName;
    private String cpContent;
    private String cpImageUrl;
    /**
     * A float, so prices such as 0.1 are not stored exactly; String.format("%.2f", 9.9f) gives
     * "9.90" for display.
     */
    private float cpPrice;
    /** 订购人数 */
    private int orderNum;

    public SimilarProducts() {
    }

    public String getCpContent() {
        return cpContent;
    }

    public long getCpId() {
        return cpId;
    }

    public String getCpImageUrl() {
        return cpImageUrl;
    }

    public float getCpPrice() {
        return cpPrice;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public String getProductName() {
        return productName;
    }

    public void setCpContent(String cpContent) {
        this.cpContent = cpContent;
    }

    public void setCpId(long cpId) {
        this.cpId = cpId;
    }

    public void setCpImageUrl(String cpImageUrl) {
        this.cpImageUrl = cpImageUrl;
    }

    public void setCpPrice(float cpPrice) {
        this.cpPrice = cpPrice;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
