/*
 * Wraps the exchange-record reply. items holds CentsExchangedGiftBean entries, which declare no
 * fields, and stays null until set.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 兑换记录列表（1001113）
 */
public class CentsExchangedGiftList {
	private ArrayList<CentsExchangedGiftBean> items;
	public ArrayList<CentsExchangedGiftBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<CentsExchangedGiftBean> items) {
		this.items = items;
	}
}
