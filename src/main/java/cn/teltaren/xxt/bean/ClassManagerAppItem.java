/*
 * Describes one class app entry, or a group title when built from a name alone, and can be passed
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must keep
 * the same field order and types, because a Parcel carries no field names: one mismatch shifts
 * every later value. CREATOR is the entry point Android uses to rebuild items.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 班级应用（家校互动功能、CP 应用）。type 不大于 0 的项只有名称，作为列表中的分组标题；
 * resId 是本地图标资源，subscribe、isOpen 表示应用是否已订购、已开通。
 */
public class ClassManagerAppItem implements Parcelable {

	/**
	 * A long, so it is written and read with writeLong and readLong; changing its type means
	 * changing both sides of the Parcel code.
	 */
	private long cpId;
	private String name;
	private String icon;
	private String url;
	private int type;
	private int subscribe;
	private int isOpen;
	/**
	 * Holds a local resource id, which is meaningful only inside the same app build; it is
	 * parcelled as a plain int like the other codes.
	 */
	private int resId;

	public ClassManagerAppItem() {
	}

	/**
	 * 分组标题项。
	 */
	public ClassManagerAppItem(String name) {
		// Only the name is set; type stays 0, which places this item in the title group because
		// titles are the items whose type is not above 0.
		this.name = name;
	}

	public long getCpId() {
		return cpId;
	}

	public String getIcon() {
		return icon;
	}

	public int getIsOpen() {
		return isOpen;
	}

	public String getName() {
		return name;
	}

	public int getResId() {
		return resId;
	}

	public int getSubscribe() {
		return subscribe;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setCpId(long cpId) {
		this.cpId = cpId;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setIsOpen(int isOpen) {
		this.isOpen = isOpen;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public void setSubscribe(int subscribe) {
		this.subscribe = subscribe;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入顺序须与 ClassManagerAppItem(Parcel) 的读取顺序一致。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.cpId);
		dest.writeString(this.name);
		dest.writeString(this.icon);
		dest.writeString(this.url);
		dest.writeInt(this.type);
		dest.writeInt(this.subscribe);
		dest.writeInt(this.isOpen);
		dest.writeInt(this.resId);
	}

	protected ClassManagerAppItem(Parcel in) {
		this.cpId = in.readLong();
		this.name = in.readString();
		this.icon = in.readString();
		this.url = in.readString();
		this.type = in.readInt();
		this.subscribe = in.readInt();
		this.isOpen = in.readInt();
		this.resId = in.readInt();
	}

	public static final Creator<ClassManagerAppItem> CREATOR = new Creator<ClassManagerAppItem>() {
		@Override
		public ClassManagerAppItem createFromParcel(Parcel source) {
			return new ClassManagerAppItem(source);
		}

		@Override
		public ClassManagerAppItem[] newArray(int size) {
			return new ClassManagerAppItem[size];
		}
	};
}
