/*
 * Holds an order's five time strings for the detail page. All are set once in the constructor and
 * only read afterwards, with no parsing, so their format is whatever the caller passes.
 */
package cn.teltaren.order.model;

/**
 * 订单详情页显示的各时间点
 */
public class OrderDetail {

    private String closeTime;
    private String createTime;
    /** 生效时间 */
    private String enableTime;
    private String orderTime;
    private String unsubscribeTime;

    /**
     * The arguments come in the order close, create, enable, order, unsubscribe. All are Strings,
     * so swapping two still compiles.
     */
    public OrderDetail(String closeTime, String createTime, String enableTime, String orderTime,
                       String unsubscribeTime) {
        this.closeTime = closeTime;
        this.createTime = createTime;
        this.enableTime = enableTime;
        this.orderTime = orderTime;
        this.unsubscribeTime = unsubscribeTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getEnableTime() {
        return enableTime;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getUnsubscribeTime() {
        return unsubscribeTime;
    }
}
