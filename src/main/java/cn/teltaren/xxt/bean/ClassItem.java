/*
 * Carries one class, with its id, name and group id plus a check flag used only on screen, and can
 * be passed between components as Serializable or as Parcelable. The Parcelable path writes the
 * four fields in one fixed order, and CREATOR rebuilds an item from a Parcel through the protected
 * constructor, which reads them back in that same order.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 班级：班级id、名称和对应的班级群id。checkGroup 是选择班级时的勾选状态，只在界面上使用。
 */
public class ClassItem implements Serializable, Parcelable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	/** 班级群组id */
	private String groupId;
	private boolean checkGroup;

	public ClassItem() {
	}

	/**
	 * 设置勾选状态。
	 */
	public void CheckGroup(boolean checkGroup) {
		this.checkGroup = checkGroup;
	}

	public String getGroupId() {
		return groupId;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isCheckGroup() {
		return checkGroup;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * 写入顺序须与 ClassItem(Parcel) 的读取顺序一致。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.name);
		dest.writeString(this.groupId);
		// The boolean travels as one byte, 1 or 0; the reader treats any nonzero byte as true.
		dest.writeByte(this.checkGroup ? (byte) 1 : (byte) 0);
	}

	protected ClassItem(Parcel in) {
		this.id = in.readInt();
		this.name = in.readString();
		this.groupId = in.readString();
		this.checkGroup = in.readByte() != 0;
	}

	/**
	 * Android looks up this public static field by name to unparcel the type; newArray only
	 * allocates, leaving every slot null.
	 */
	public static final Creator<ClassItem> CREATOR = new Creator<ClassItem>() {
		@Override
		public ClassItem createFromParcel(Parcel source) {
			return new ClassItem(source);
		}

		@Override
		public ClassItem[] newArray(int size) {
			return new ClassItem[size];
		}
	};
}
