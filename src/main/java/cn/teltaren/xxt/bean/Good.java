/*
 * Describes a good with its identifiers, texts, point costs, counts and time bounds, and moves it
 * two ways. ORMLite stores the annotated subset of fields in a table named after the class, and
 * Parcelable flattens all eighteen fields for passing between Android components. writeToParcel
 * and the Parcel constructor must handle the same fields in the same order, because a Parcel
 * carries values without names. The no-argument constructor serves both ORMLite and setter-based
 * construction.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 商品对象
 * 
 */
@DatabaseTable
public class Good implements Parcelable {

	@DatabaseField
	private String goodId;
	@DatabaseField
	private String title;
	/**
	 * Not a column, so a Good loaded through ORMLite has price 0 until it is set afterwards.
	 */
	private int price;
	@DatabaseField
	private String iconUrl;
	@DatabaseField
	private int status;
	@DatabaseField
	private int actualCentNeed;
	@DatabaseField
	private int centsNeed;
	private String introduceUrl;
	private int goodType;
	private String goodContent;
	private String subTitle;
	private int limitTimes;
	private int goodNum;
	private String levels;
	private String recordId;
	@DatabaseField
	private long startTime;
	@DatabaseField
	private long endTime;
	/**
	 * Parceled but not stored. It survives passing between components but not a round trip through
	 * the table.
	 */
	private long upDateTime;

	public int getActualCentNeed() {
		return actualCentNeed;
	}

	public int getCentsNeed() {
		return centsNeed;
	}

	public long getEndTime() {
		return endTime;
	}

	public String getGoodContent() {
		return goodContent;
	}

	public String getGoodId() {
		return goodId;
	}

	public int getGoodNum() {
		return goodNum;
	}

	public int getGoodType() {
		return goodType;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getIntroduceUrl() {
		return introduceUrl;
	}

	public String getLevels() {
		return levels;
	}

	public int getLimitTimes() {
		return limitTimes;
	}

	public int getPrice() {
		return price;
	}

	public String getRecordId() {
		return recordId;
	}

	public long getStartTime() {
		return startTime;
	}

	public int getStatus() {
		return status;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getTitle() {
		return title;
	}

	public long getUpDateTime() {
		return upDateTime;
	}

	public void setActualCentNeed(int actualCentNeed) {
		this.actualCentNeed = actualCentNeed;
	}

	public void setCentsNeed(int centsNeed) {
		this.centsNeed = centsNeed;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setGoodContent(String goodContent) {
		this.goodContent = goodContent;
	}

	public void setGoodId(String goodId) {
		this.goodId = goodId;
	}

	public void setGoodNum(int goodNum) {
		this.goodNum = goodNum;
	}

	public void setGoodType(int goodType) {
		this.goodType = goodType;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setIntroduceUrl(String introduceUrl) {
		this.introduceUrl = introduceUrl;
	}

	public void setLevels(String levels) {
		this.levels = levels;
	}

	public void setLimitTimes(int limitTimes) {
		this.limitTimes = limitTimes;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUpDateTime(long upDateTime) {
		this.upDateTime = upDateTime;
	}

	/**
	 * Zero says the parcel holds no file descriptors, which fits because only ints, longs and
	 * strings are written.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.actualCentNeed);
		dest.writeInt(this.centsNeed);
		dest.writeLong(this.endTime);
		dest.writeString(this.levels);
		dest.writeString(this.goodContent);
		dest.writeString(this.goodId);
		dest.writeString(this.recordId);
		dest.writeInt(this.goodNum);
		dest.writeInt(this.goodType);
		dest.writeString(this.iconUrl);
		dest.writeString(this.introduceUrl);
		dest.writeInt(this.limitTimes);
		dest.writeInt(this.price);
		dest.writeLong(this.startTime);
		dest.writeInt(this.status);
		dest.writeString(this.subTitle);
		dest.writeString(this.title);
		dest.writeLong(this.upDateTime);
	}

	/**
	 * Android looks up this static CREATOR field by name when unparcelling a Good, using
	 * createFromParcel for one object and newArray for arrays.
	 */
	public static final Parcelable.Creator<Good> CREATOR = new Parcelable.Creator<Good>() {
		public Good createFromParcel(Parcel source) {
			return new Good(source);
		}

		// Returns an array of the requested size with every slot null, for the caller to fill.
		public Good[] newArray(int size) {
			return new Good[size];
		}
	};

	/**
	 * Mirrors writeToParcel step by step. readString returns null wherever null was written, so
	 * unset strings stay null after the trip.
	 */
	protected Good(Parcel in) {
		this.actualCentNeed = in.readInt();
		this.centsNeed = in.readInt();
		this.endTime = in.readLong();
		this.levels = in.readString();
		this.goodContent = in.readString();
		this.goodId = in.readString();
		this.recordId = in.readString();
		this.goodNum = in.readInt();
		this.goodType = in.readInt();
		this.iconUrl = in.readString();
		this.introduceUrl = in.readString();
		this.limitTimes = in.readInt();
		this.price = in.readInt();
		this.startTime = in.readLong();
		this.status = in.readInt();
		this.subTitle = in.readString();
		this.title = in.readString();
		this.upDateTime = in.readLong();
	}

	/**
	 * ORMLite builds each row's object through a no-argument constructor before filling its
	 * annotated fields. Other code can also create an empty Good and fill it through the setters.
	 */
	public Good() {
	}

}
