package cn.teltaren.xxt.bean;

import java.io.Serializable;

/**
 * 广告位的一条广告（{@code AdLoader.AdCallBack#onGetAdResult} 交回，调用方不读其内容）。
 */
public class BaseAdvertise implements Serializable {
}
