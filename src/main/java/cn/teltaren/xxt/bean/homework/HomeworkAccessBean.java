/*
 * Holds a homework access summary as two strings, for read and not-read items, and an int count,
 * on top of the BaseResponse fields.
 */
package cn.teltaren.xxt.bean.homework;

import cn.teltaren.xxt.bean.BaseResponse;

/***
 * 作业附属信息，被阅读的作业，未被读得作业
 *
 */
public class HomeworkAccessBean extends BaseResponse {
	
	private String readedItems;
	private String notReadedItems;
	/**
	 * Defaults to 0 until setCount is called.
	 */
	private int count;
	
	
	public int getCount() {
		return count;
	}
	public String getNotReadedItems() {
		return notReadedItems;
	}
	public String getReadedItems() {
		return readedItems;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public void setNotReadedItems(String notReadedItems) {
		this.notReadedItems = notReadedItems;
	}
	public void setReadedItems(String readedItems) {
		this.readedItems = readedItems;
	}
	

	
}
