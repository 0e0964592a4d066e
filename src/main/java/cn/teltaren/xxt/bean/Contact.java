/*
 * Public fields with no accessors; callers read and write them directly, and nothing is checked.
 */
package cn.teltaren.xxt.bean;

/** 联系人列表的一项：姓名、电话和索引字母（姓名拼音的首字母）。 */
public class Contact {

	public String name;
	public String phoneNumber;
	public String index;
}
