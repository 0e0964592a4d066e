/*
 * Plain holder for one exchanged prize. status is an int matched against the fixed codes, and
 * exchangeDt is a long millisecond time that callers format themselves. Nothing is validated when
 * a value is set.
 */
package cn.teltaren.xxt.bean;

/**
 * 我兑换过的一件奖品（100120 的 items）
 */
public class ExchangedGoods {

	/** 兑换记录 id */
	private String recordId;
	/** 2：已兑换；1：已转赠；0：已领取 */
	private int status;
	/** 兑换时间，毫秒 */
	private long exchangeDt;
	private String title;
	private String iconUrl;
	/** 消耗的金豆数 */
	private int centsNeed;

	public ExchangedGoods() {
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public long getExchangeDt() {
		return exchangeDt;
	}

	public void setExchangeDt(long exchangeDt) {
		this.exchangeDt = exchangeDt;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public int getCentsNeed() {
		return centsNeed;
	}

	public void setCentsNeed(int centsNeed) {
		this.centsNeed = centsNeed;
	}
}
