/*
 * Serializable response that carries a list of CentMainItemBeanJx groups plus summary fields.
 * invalidCent and recommend are strings, monthExchange and total are ints, and mallUrl, recordUrl
 * and ruleUrl are address strings. Each field has its own getter and setter.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CentMainItemListJx extends BaseResponse implements Serializable {

	private String invalidCent;
	/**
	 * CentMainItemBeanJx implements Serializable, so this list can be written along with the rest
	 * of the object as long as its nested records can be too.
	 */
	private ArrayList<CentMainItemBeanJx> items;
	private String mallUrl;
	private int monthExchange;
	private String recommend;
	private String recordUrl;
	private String ruleUrl;
	/**
	 * Set independently of items. Nothing here ties total to the size of the items list.
	 */
	private int total;
	public String getInvalidCent() {
		return invalidCent;
	}
	public ArrayList<CentMainItemBeanJx> getItems() {
		return items;
	}
	public String getMallUrl() {
		return mallUrl;
	}
	public int getMonthExchange() {
		return monthExchange;
	}
	public String getRecommend() {
		return recommend;
	}
	public String getRecordUrl() {
		return recordUrl;
	}
	public String getRuleUrl() {
		return ruleUrl;
	}
	public int getTotal() {
		return total;
	}
	public void setInvalidCent(String invalidCent) {
		this.invalidCent = invalidCent;
	}
	public void setItems(ArrayList<CentMainItemBeanJx> items) {
		this.items = items;
	}
	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}
	public void setMonthExchange(int monthExchange) {
		this.monthExchange = monthExchange;
	}
	public void setRecommend(String recommend) {
		this.recommend = recommend;
	}
	public void setRecordUrl(String recordUrl) {
		this.recordUrl = recordUrl;
	}
	public void setRuleUrl(String ruleUrl) {
		this.ruleUrl = ruleUrl;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	
	
	
}
