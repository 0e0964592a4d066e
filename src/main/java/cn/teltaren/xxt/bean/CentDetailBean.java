/*
 * Plain data holder for one growth-value record: a point amount as an int, an operation time
 * stored as a long and the operation's name, each with a getter and setter.
 */
package cn.teltaren.xxt.bean;

/**
 * 成长值列表响应数据实体
 *
 */
public class CentDetailBean {
	private int centNum;
	private long operationDt;
	private String operationName;
	public int getCentNum() {
		return centNum;
	}
	public long getOperationDt() {
		return operationDt;
	}
	public String getOperationName() {
		return operationName;
	}
	public void setCentNum(int centNum) {
		this.centNum = centNum;
	}
	public void setOperationDt(long operationDt) {
		this.operationDt = operationDt;
	}
	public void setOperationName(String operationName) {
		this.operationName = operationName;
	}
}
