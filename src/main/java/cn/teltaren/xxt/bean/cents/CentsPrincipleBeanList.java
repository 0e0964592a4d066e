/*
 * Wraps the growth-points rule list. items holds CentsPrincipleBean entries, which declare no
 * fields, and stays null until set.
 */
package cn.teltaren.xxt.bean.cents;

import java.util.ArrayList;

/**
 * 成长值规则列表（1001114）
 */
public class CentsPrincipleBeanList {
	private ArrayList<CentsPrincipleBean> items;
	public ArrayList<CentsPrincipleBean> getItems() {
		return items;
	}
	public void setItems(ArrayList<CentsPrincipleBean> items) {
		this.items = items;
	}
}
