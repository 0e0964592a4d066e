/*
 * Serializable response carrying a teacher's list of classes on top of the BaseResponse fields;
 * the list is stored and returned by reference.
 */
package cn.teltaren.xxt.bean.schedule;

import cn.teltaren.xxt.bean.BaseResponse;

import java.io.Serializable;
import java.util.List;

/**
 * 老师班级列表
 * 
 */
public class ScheduleTeacherClassList extends BaseResponse implements Serializable {

	/**
	 * Changing this value stops older serialized instances from loading.
	 */
	private static final long serialVersionUID = 1L;

	// 老师班级列表
	private List<ScheduleTeacherClassListBean> classes;

	public List<ScheduleTeacherClassListBean> getClasses() {
		return classes;
	}

	public void setClasses(List<ScheduleTeacherClassListBean> classes) {
		this.classes = classes;
	}

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

}
