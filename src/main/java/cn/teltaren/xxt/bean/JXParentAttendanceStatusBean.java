/*
 * Holds one attendance status as a Parcelable for passing between Android components. It keeps
 * going and leaving times as longs, their type codes as ints, and a section number. The Parcel
 * constructor and writeToParcel exchange these five values in a fixed order. Code outside the
 * class creates an instance through the public no-argument constructor and fills it through the
 * setters.
 */
package cn.teltaren.xxt.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JXParentAttendanceStatusBean implements Parcelable{
	
	private int leaveType;
	private int section;
	private long goDt;
	private long leaveDt;
	private int goType;
	
	/**
	 * 迟到
	 */
	private ArrayList<String> lates;

	public long getGoDt() {
		return goDt;
	}

	public int getGoType() {
		return goType;
	}

	public long getLeaveDt() {
		return leaveDt;
	}

	public int getLeaveType() {
		return leaveType;
	}

	public int getSection() {
		return section;
	}

	public void setGoDt(long goDt) {
		this.goDt = goDt;
	}

	public void setGoType(int goType) {
		this.goType = goType;
	}

	public void setLeaveDt(long leaveDt) {
		this.leaveDt = leaveDt;
	}

	public void setLeaveType(int leaveType) {
		this.leaveType = leaveType;
	}

	public void setSection(int section) {
		this.section = section;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.goDt);
		dest.writeLong(this.leaveDt);
		dest.writeInt(this.section);
		dest.writeInt(this.goType);
		dest.writeInt(this.leaveType);
	}
	
	public static final Parcelable.Creator<JXParentAttendanceStatusBean> CREATOR = new Parcelable.Creator<JXParentAttendanceStatusBean>() {

		@Override
		public JXParentAttendanceStatusBean createFromParcel(Parcel source) {
			return new JXParentAttendanceStatusBean(source);
		}

		@Override
		public JXParentAttendanceStatusBean[] newArray(int size) {
			return new JXParentAttendanceStatusBean[size];
		}
	};
	
	/**
	 * Private, so only CREATOR can build an instance from a Parcel.
	 */
	private JXParentAttendanceStatusBean(Parcel in) {
		this.goDt = in.readLong();
		this.leaveDt = in.readLong();
		this.section = in.readInt();
		this.goType = in.readInt();
		this.leaveType = in.readInt();
	}
	
	public JXParentAttendanceStatusBean(){}
}
