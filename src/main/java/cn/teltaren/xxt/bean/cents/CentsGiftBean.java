/*
 * Holds one gift that can be exchanged for growth points, and is Serializable so the whole object
 * can be written out and read back. The id, point cost, stock number, status and exchange limits
 * are ints, the exchange window is two long times, and price, description and picture url are
 * strings. No rule ties the fields together: nothing checks that the start time precedes the end
 * time or that number is non-negative.
 */
package cn.teltaren.xxt.bean.cents;

import java.io.Serializable;

/**
 * 成长值礼品（1001110 items）
 */
public class CentsGiftBean implements Serializable {
	/**
	 * Fixed at 1 so that serialized copies stay readable while the fields remain compatible.
	 * Changing it makes previously serialized objects fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int giftId;
	private String title;
	/**
	 * centsNeed is the point cost as an int, while price below is a String, so comparing prices
	 * needs a parse.
	 */
	private int centsNeed;
	private String price;
	private int number;
	private int status;
	/**
	 * Both window bounds are long values whose unit this class does not fix; unset they read 0.
	 */
	private long exchangeStartTime;
	private long exchangeEndTime;
	/**
	 * exchangeLeve, exchangeTimes and isRepeatPerMonth are plain ints with no range checks and
	 * read 0 when unset.
	 */
	private int exchangeLeve;
	private int exchangeTimes;
	private int isRepeatPerMonth;
	private String giftContent;
	private String introducePicUrl;
	public int getGiftId() {
		return giftId;
	}
	public String getTitle() {
		return title;
	}
	public int getCentsNeed() {
		return centsNeed;
	}
	public String getPrice() {
		return price;
	}
	public int getNumber() {
		return number;
	}
	public int getStatus() {
		return status;
	}
	public long getExchangeStartTime() {
		return exchangeStartTime;
	}
	public long getExchangeEndTime() {
		return exchangeEndTime;
	}
	public int getExchangeLeve() {
		return exchangeLeve;
	}
	public int getExchangeTimes() {
		return exchangeTimes;
	}
	public int getIsRepeatPerMonth() {
		return isRepeatPerMonth;
	}
	public String getGiftContent() {
		return giftContent;
	}
	public String getIntroducePicUrl() {
		return introducePicUrl;
	}
	public void setGiftId(int giftId) {
		this.giftId = giftId;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setCentsNeed(int centsNeed) {
		this.centsNeed = centsNeed;
	}
	public void setPrice(String price) {
		this.price = price;
	}
	public void setNumber(int number) {
		this.number = number;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public void setExchangeStartTime(long exchangeStartTime) {
		this.exchangeStartTime = exchangeStartTime;
	}
	public void setExchangeEndTime(long exchangeEndTime) {
		this.exchangeEndTime = exchangeEndTime;
	}
	public void setExchangeLeve(int exchangeLeve) {
		this.exchangeLeve = exchangeLeve;
	}
	public void setExchangeTimes(int exchangeTimes) {
		this.exchangeTimes = exchangeTimes;
	}
	public void setIsRepeatPerMonth(int isRepeatPerMonth) {
		this.isRepeatPerMonth = isRepeatPerMonth;
	}
	public void setGiftContent(String giftContent) {
		this.giftContent = giftContent;
	}
	public void setIntroducePicUrl(String introducePicUrl) {
		this.introducePicUrl = introducePicUrl;
	}
}
