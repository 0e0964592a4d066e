/*
 * Serializable group of award records that share one description and one date string. The date is
 * kept as text rather than a timestamp. items holds the CentAwardRecordsBean entries for the group
 * and stays null until set.
 */
package cn.teltaren.xxt.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class CentMainItemBeanJx implements Serializable {

	private String centDesc;
	private String dt;
	private ArrayList<CentAwardRecordsBean> items;
	public String getCentDesc() {
		return centDesc;
	}
	public String getDt() {
		return dt;
	}
	public ArrayList<CentAwardRecordsBean> getItems() {
		return items;
	}
	public void setCentDesc(String centDesc) {
		this.centDesc = centDesc;
	}
	public void setDt(String dt) {
		this.dt = dt;
	}
	public void setItems(ArrayList<CentAwardRecordsBean> items) {
		this.items = items;
	}
	
	
}
