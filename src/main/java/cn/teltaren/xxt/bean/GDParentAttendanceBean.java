/*
 * Adds no fields. It only declares its own serialVersionUID for serialization.
 */
package cn.teltaren.xxt.bean;

/**
 * 孩子的一条考勤记录：时间、时段、上学或放学、类型；字段与 {@link GDStudentAttendanceStatusBean} 相同
 */
public class GDParentAttendanceBean extends GDStudentAttendanceStatusBean {

	private static final long serialVersionUID = 1L;
}
