/*
 * Parcelable value holding a string id, a display name and a checked flag, so a selection can be
 * passed between screens. The three fields are written and read back in one fixed order.
 */
package cn.teltaren.xxt;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 布置作业时可选的班级或科目（id 为字符串），checked 记录界面上的勾选状态，
 * 在选择页面之间以 Parcelable 传递。
 */
public class ClassItem implements Parcelable {

	private String id;
	private String name;
	private boolean checked;

	public ClassItem() {
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setId(String id) {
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
		dest.writeString(this.id);
		dest.writeString(this.name);
		// The boolean travels as one byte, 1 or 0. Reading treats any nonzero byte as true.
		dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
	}

	protected ClassItem(Parcel in) {
		this.id = in.readString();
		this.name = in.readString();
		this.checked = in.readByte() != 0;
	}

	/**
	 * CREATOR is the static field the platform looks up to rebuild instances from a Parcel and to
	 * allocate typed arrays of them.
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
