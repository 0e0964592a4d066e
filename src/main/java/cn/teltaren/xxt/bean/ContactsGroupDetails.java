/*
 * One summary row per group type in a local ORMLite table. Because groupType is the primary key, a
 * second row with the same type cannot sit beside the first. Only setters exist, since ORMLite
 * reads the annotated fields directly.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 通讯录分组汇总（老师、家长、学生、班级群组等），每种分组类型一行
 */
@DatabaseTable
public class ContactsGroupDetails {

	@DatabaseField
	private String groupName;
	/** 成员数；群组类型为群组个数 */
	@DatabaseField
	private int groupNumber;
	/** 分组类型，作为主键 */
	@DatabaseField(id = true)
	private int groupType;
	@DatabaseField
	private String thumb;

	public ContactsGroupDetails() {
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setGroupNumber(int groupNumber) {
		this.groupNumber = groupNumber;
	}

	public void setGroupType(int groupType) {
		this.groupType = groupType;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
}
