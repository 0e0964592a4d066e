/*
 * Maps the address book reply onto one ORMLite table row that holds only id, userId, state and
 * msg. The lists carry no DatabaseField annotation, so ORMLite never stores them with this row,
 * and they exist only in memory after parsing. Contacts and groups point back to a row through
 * their foreign fields, which ORMLite fills with this row's generated id. The row must therefore
 * be created first, so that id is assigned, before its children are saved against it.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录（10021 接口返回）：联系人、群组和屏蔽的群组。只有用户id和状态存入本地表，联系人和群组分别存入各自的表
 */
@DatabaseTable
public class ContactsBean implements Serializable {

	/**
	 * The version id is fixed, so compatible field changes do not break reading older serialized
	 * copies.
	 */
	private static final long serialVersionUID = 1L;

	/** 本地表主键，联系人和群组通过它关联本通讯录 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private int userId;
	@DatabaseField
	private int state;
	@DatabaseField
	private String msg;
	/**
	 * Not a column; these lists are lost when the bean is reloaded from the table and come back
	 * only through their own tables.
	 */
	private List<ContactsInformation> contacts;
	private List<ContactsGroups> groups;
	private List<DisableGroups> disableGroups;
	/** 应用交流群组 */
	private List<ContactsGroups> communityGroupList;
	private List<ContactsGroups> otherGroupList;

	public ContactsBean() {
	}

	public List<ContactsGroups> getCommunityGroupList() {
		return communityGroupList;
	}

	public List<ContactsInformation> getContacts() {
		return contacts;
	}

	public List<DisableGroups> getDisableGroups() {
		return disableGroups;
	}

	public List<ContactsGroups> getGroups() {
		return groups;
	}

	public String getMsg() {
		return msg;
	}

	public List<ContactsGroups> getOtherGroupList() {
		return otherGroupList;
	}

	public int getState() {
		return state;
	}

	public int getUserId() {
		return userId;
	}

	public void setCommunityGroupList(List<ContactsGroups> communityGroupList) {
		this.communityGroupList = communityGroupList;
	}

	public void setContacts(List<ContactsInformation> contacts) {
		this.contacts = contacts;
	}

	public void setDisableGroups(List<DisableGroups> disableGroups) {
		this.disableGroups = disableGroups;
	}

	public void setGroups(List<ContactsGroups> groups) {
		this.groups = groups;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setOtherGroupList(List<ContactsGroups> otherGroupList) {
		this.otherGroupList = otherGroupList;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
