package cn.teltaren.xxt.bean.cents;

/**
 * 兑换过的礼品（1001113 items）
 */
public class CentsExchangedGiftBean {
}
