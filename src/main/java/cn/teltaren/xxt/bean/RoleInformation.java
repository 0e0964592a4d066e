/*
 * Four strings about a role awaiting binding, passed between Android components as a Parcelable.
 * writeToParcel writes them in a fixed order, and the Parcel constructor reads them back in that
 * same order through CREATOR.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 权限查询结果中待绑定角色的信息（头像、家长姓名、学校、班级）。
 */
public class RoleInformation implements Parcelable {

	private String picture;
	private String familyName;
	private String schoolName;
	private String className;

	public RoleInformation() {
	}

	public String getClassName() {
		return className;
	}

	public String getFamilyName() {
		return familyName;
	}

	public String getPicture() {
		return picture;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setFamilyName(String familyName) {
		this.familyName = familyName;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so the content flags are 0.
		return 0;
	}

	/**
	 * 写入顺序须与 RoleInformation(Parcel) 的读取顺序一致。
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.picture);
		dest.writeString(this.familyName);
		dest.writeString(this.schoolName);
		dest.writeString(this.className);
	}

	/**
	 * Reads the fields in exactly the order writeToParcel wrote them; swapping two reads would
	 * silently put, for example, the school name into familyName.
	 */
	protected RoleInformation(Parcel in) {
		this.picture = in.readString();
		this.familyName = in.readString();
		this.schoolName = in.readString();
		this.className = in.readString();
	}

	public static final Creator<RoleInformation> CREATOR = new Creator<RoleInformation>() {
		@Override
		public RoleInformation createFromParcel(Parcel source) {
			return new RoleInformation(source);
		}

		@Override
		public RoleInformation[] newArray(int size) {
			// Lets Android allocate a typed array for lists of these objects.
			return new RoleInformation[size];
		}
	};
}
