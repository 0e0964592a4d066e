/*
 * Holds one line of the growth-points history: the point amount as text in centCountitem, a long
 * dt time, the item name and an operator string. Because the amount is a string, arithmetic on it
 * needs a parse first.
 */
package cn.teltaren.xxt.bean.cents;

/**
 * 成长值明细的一项（100118 items）
 */
public class CentsDetailBean {
	private String centCountitem;
	private long dt;
	private String itemName;
	private String operator;
	public String getCentCountitem() {
		return centCountitem;
	}
	public long getDt() {
		return dt;
	}
	public String getItemName() {
		return itemName;
	}
	public String getOperator() {
		return operator;
	}
	public void setCentCountitem(String centCountitem) {
		this.centCountitem = centCountitem;
	}
	public void setDt(long dt) {
		this.dt = dt;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
}
