/*
 * Serializable timetable response holding an id, the name and time of the last change, the user
 * type and an ArrayList of timetable entries, on top of the BaseResponse fields.
 */
package cn.teltaren.xxt.bean.schedule;

import cn.teltaren.xxt.bean.BaseResponse;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 课程表
 * 
 */
public class ScheduleList extends BaseResponse implements Serializable {

	/**
	 * Java serialization compares this value when reading, so changing it stops previously
	 * serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	private String id;

	private String lastModifyName;

	private long lastModifyTime;
	
	/**
	 * Declared as ArrayList rather than List, so callers of setTimetable must pass an ArrayList.
	 */
	private ArrayList<ScheduleListBean> timetable;
	
	private int userType;

	public String getId() {
		return id;
	}

	public String getLastModifyName() {
		return lastModifyName;
	}

	public long getLastModifyTime() {
		return lastModifyTime;
	}

	public ArrayList<ScheduleListBean> getTimetable() {
		return timetable;
	}

	
	public int getUserType() {
		return userType;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLastModifyName(String lastModifyName) {
		this.lastModifyName = lastModifyName;
	}

	public void setLastModifyTime(long lastModifyTime) {
		this.lastModifyTime = lastModifyTime;
	}

	public void setTimetable(ArrayList<ScheduleListBean> timetable) {
		this.timetable = timetable;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	
	
    


}
