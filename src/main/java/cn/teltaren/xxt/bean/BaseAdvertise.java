package cn.teltaren.xxt.bean;

/**
 * 广告位的一条广告（{@code AdLoader.AdCallBack#onGetAdResult} 交回，调用方不读其内容）。
 */
public class BaseAdvertise {
}
