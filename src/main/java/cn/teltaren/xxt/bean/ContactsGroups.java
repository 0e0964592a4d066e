/*
 * One address book group, stored by ORMLite through its annotated fields and linked to its
 * ContactsBean row through groupsBean. The fields without DatabaseField are the member list, the
 * selection state, the checked count and the jid. They live only in memory and are back at their
 * defaults whenever the group is reloaded from the table.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录群组。type：1 老师，2 家长，3 学生，20 班级群组，21 群聊，22 公众号，23 短信群组，24 家委会；belong 为 "0" 时不在分组汇总中显示
 */
@DatabaseTable
public class ContactsGroups implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * The group id is a string column, not the table key; no field here is marked as the id, so
	 * ORMLite cannot update, delete or look up these rows by id.
	 */
	@DatabaseField
	private String id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int type;
	@DatabaseField
	private String belong;
	/** 成员数 */
	@DatabaseField
	private int count;
	@DatabaseField
	private String thumb;
	/** 创建者用户id */
	@DatabaseField
	private int creater;
	/**
	 * Stored as a long, while ClassItem keeps class ids as int.
	 */
	@DatabaseField
	private long classId;
	@DatabaseField
	private int isClassGroup;
	/**
	 * ORMLite stores only the ContactsBean's id in this column; on read the other fields of that
	 * bean stay empty unless it is refreshed.
	 */
	@DatabaseField(foreign = true)
	private ContactsBean groupsBean;
	/** 群组成员，从联系人表查出 */
	private List<ContactsInformation> contactsGroupsList;
	/** 是否整组选中（选择联系人时） */
	private boolean checkGroup;
	/** 选中的成员数 */
	private int checkedContactsCount;
	/** 家委会群的聊天 JID */
	private String jid;

	public ContactsGroups() {
	}

	public String getBelong() {
		return belong;
	}

	public int getCheckedContactsCount() {
		return checkedContactsCount;
	}

	public long getClassId() {
		return classId;
	}

	public List<ContactsInformation> getContactsGroupsList() {
		return contactsGroupsList;
	}

	public int getCount() {
		return count;
	}

	public int getCreater() {
		return creater;
	}

	public String getId() {
		return id;
	}

	public int getIsClassGroup() {
		return isClassGroup;
	}

	public String getName() {
		return name;
	}

	public String getThumb() {
		return thumb;
	}

	public int getType() {
		return type;
	}

	public boolean isCheckGroup() {
		return checkGroup;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public void setCheckedContactsCount(int checkedContactsCount) {
		this.checkedContactsCount = checkedContactsCount;
	}

	public void setCheckGroup(boolean checkGroup) {
		this.checkGroup = checkGroup;
	}

	public void setClassId(long classId) {
		this.classId = classId;
	}

	public void setContactsGroupsList(List<ContactsInformation> contactsGroupsList) {
		this.contactsGroupsList = contactsGroupsList;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setCreater(int creater) {
		this.creater = creater;
	}

	public void setGroupsBean(ContactsBean groupsBean) {
		this.groupsBean = groupsBean;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setIsClassGroup(int isClassGroup) {
		this.isClassGroup = isClassGroup;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public void setType(int type) {
		this.type = type;
	}
}
