/*
 * One contact stored by ORMLite and linked to its ContactsBean row through informationBean. The
 * annotated fields become columns, while pinyin, check, showSort and defineid stay in memory only
 * and are reset after a reload. The table key is the generated dbId, not the server id, so nothing
 * here stops the same server contact from being saved twice as separate rows.
 */
package cn.teltaren.xxt.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * 通讯录联系人。type：1 老师，2 家长，3 学生；groupIds 为所在群组id，以逗号分隔
 */
@DatabaseTable
public class ContactsInformation implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 本地表自增主键（服务器的联系人id在 id 中） */
	@DatabaseField(generatedId = true)
	private int dbId;
	/**
	 * Not a key, so finding a contact by server id needs a query on this column; queryForId
	 * searches dbId instead.
	 */
	@DatabaseField
	private long id;
	@DatabaseField
	private String name;
	@DatabaseField
	private int type;
	@DatabaseField
	private String phone;
	@DatabaseField
	private String shortPhone;
	@DatabaseField
	private String avatarThumb;
	/**
	 * One comma-separated string, for example "12,34"; splitting on commas yields the ids, whereas
	 * a plain contains check would wrongly match 12 inside 123.
	 */
	@DatabaseField
	private String groupIds;
	@DatabaseField
	private String stuName;
	@DatabaseField
	private String stuNumber;
	@DatabaseField
	private int studentId;
	@DatabaseField
	private String relation;
	@DatabaseField
	private String signature;
	/** 1 在线 */
	@DatabaseField
	private int onlineStatus;
	/** 点击拨号用的号码 */
	@DatabaseField
	private String ctd;
	/** 0 表示未开通 */
	@DatabaseField
	private int xxtEnable;
	/** 排序字母（拼音首字母，A-Z、0-9，其他为 #） */
	@DatabaseField
	private String contactSort;
	/**
	 * Only the parent row's id is stored here; on read the other ContactsBean fields stay empty
	 * unless ORMLite refreshes the bean.
	 */
	@DatabaseField(foreign = true)
	private ContactsBean informationBean;
	/**
	 * Not a column; it is null after loading from the table until it is set again.
	 */
	private String pinyin;
	/** 是否选中（选择联系人时） */
	private boolean check;
	/** 是否显示排序字母 */
	private boolean showSort;
	private String defineid;

	public ContactsInformation() {
	}

	public String getAvatarThumb() {
		return avatarThumb;
	}

	public String getContactSort() {
		return contactSort;
	}

	public String getCtd() {
		return ctd;
	}

	public String getGroupIds() {
		return groupIds;
	}

	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getOnlineStatus() {
		return onlineStatus;
	}

	public String getPhone() {
		return phone;
	}

	public String getPinyin() {
		return pinyin;
	}

	public String getRelation() {
		return relation;
	}

	public String getShortPhone() {
		return shortPhone;
	}

	public String getSignature() {
		return signature;
	}

	public int getStudentId() {
		return studentId;
	}

	public String getStuName() {
		return stuName;
	}

	public String getStuNumber() {
		return stuNumber;
	}

	public int getType() {
		return type;
	}

	public int getXxtEnable() {
		return xxtEnable;
	}

	/**
	 * The selection lives on this object only; loading from the table creates new objects with
	 * check set to false.
	 */
	public boolean isCheck() {
		return check;
	}

	public boolean isShowSort() {
		return showSort;
	}

	public void setAvatarThumb(String avatarThumb) {
		this.avatarThumb = avatarThumb;
	}

	public void setCheck(boolean check) {
		this.check = check;
	}

	public void setContactSort(String contactSort) {
		this.contactSort = contactSort;
	}

	public void setCtd(String ctd) {
		this.ctd = ctd;
	}

	public void setDefineid(String defineid) {
		this.defineid = defineid;
	}

	public void setGroupIds(String groupIds) {
		this.groupIds = groupIds;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setInformationBean(ContactsBean informationBean) {
		this.informationBean = informationBean;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOnlineStatus(int onlineStatus) {
		this.onlineStatus = onlineStatus;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setShortPhone(String shortPhone) {
		this.shortPhone = shortPhone;
	}

	public void setShowSort(boolean showSort) {
		this.showSort = showSort;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public void setStudentId(int studentId) {
		this.studentId = studentId;
	}

	public void setStuName(String stuName) {
		this.stuName = stuName;
	}

	public void setStuNumber(String stuNumber) {
		this.stuNumber = stuNumber;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setXxtEnable(int xxtEnable) {
		this.xxtEnable = xxtEnable;
	}
}
