/*
 * Process-wide singleton that sits in front of ShareData for the contact-picker flow. Every
 * configuration getter returns the ConfigRead held in ShareData, and the picked groups, the merged
 * picked group and the picked count are stored there too. The checked group ids and the select-all
 * flag live on this instance instead. saveClassList turns a class list into fully checked groups
 * and stores them through setCheckedGroups, and clear resets both stores. The instance is created
 * lazily once and never replaced, so its own fields last until clear or a setter changes them.
 */
package cn.teltaren.xxt.cache;

import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.config.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用运行时共用的数据：包名等配置取自 {@link ShareData} 读到的配置文件。
 */
public class ContactsCache {

	private static ContactsCache instance;

	/**
	 * Synchronized so that two threads calling first at the same time cannot create two instances;
	 * every later call returns the same object.
	 */
	public static synchronized ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/** 应用配置（包名等） */
	public ConfigRead getAppInfo() {
		return ShareData.getInstance().getConfigRead();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getUser() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getUserInfo() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getConfig() {
		return getAppInfo();
	}

	/** 设定应用配置，此后 {@link #getAppInfo()} 等读它 */
	public void setConfig(ConfigRead config) {
		ShareData.getInstance().setConfigRead(config);
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getPackageConfig() {
		return getAppInfo();
	}

	/** 通讯录选人页勾选的群组（其中勾选的联系人 isCheck），供发起页读取；选人结果存于 {@link ShareData}；没有时为空表 */
	public List<ContactsGroups> getCheckedGroups() {
		List<ContactsGroups> groups = ShareData.getInstance().getCheckedContactsGroups();
		// When nothing is stored, a fresh empty list is returned but not saved back, so adding to
		// it does not change ShareData.
		return groups == null ? new ArrayList<ContactsGroups>() : groups;
	}

	public void setCheckedGroups(List<ContactsGroups> checkedGroups) {
		ShareData.getInstance().setCheckedContactsGroups(checkedGroups);
	}

	/** 选人页选中的全部联系人（合为一组） */
	public ContactsGroups getCheckedGroup() {
		return ShareData.getInstance().getContactsGroups();
	}

	public void setCheckedGroup(ContactsGroups group) {
		ShareData.getInstance().setContactsGroups(group);
	}

	public void setCheckedCount(int count) {
		ShareData.getInstance().setCheckedContactsCount(count);
	}

	/** 整组勾选的群组 id */
	private List<String> checkedGroupIds = new ArrayList<String>();

	public List<String> getCheckedGroupIds() {
		return checkedGroupIds;
	}

	public void setCheckedGroupIds(List<String> checkedGroupIds) {
		// Stores the caller's list itself, not a copy.
		this.checkedGroupIds = checkedGroupIds;
	}

	/** 拨号页的联系人：选中的那一组 */
	public List<ContactsGroups> getGroups() {
		// Builds a new list on each call holding at most one element; with no picked group it is
		// empty, never null.
		List<ContactsGroups> groups = new ArrayList<ContactsGroups>();
		if (getCheckedGroup() != null) {
			groups.add(getCheckedGroup());
		}
		return groups;
	}

	/** 同 {@link #getGroups()} */
	public List<ContactsGroups> getContactsGroups() {
		return getGroups();
	}

	/** 班级选择页选中的班级：作为整组勾选的班级群（类型 20）交给发起页 */
	public void saveClassList(ClassList classList) {
		List<ContactsGroups> groups = new ArrayList<ContactsGroups>();
		// An empty class list stores an empty group list and so drops any earlier picks.
		for (ClassItem item : classList.getItems()) {
			ContactsGroups group = new ContactsGroups();
			// Uses the item's group id when present and otherwise the numeric class id as text;
			// for example, an item with id 35 and no group id gets group id "35".
			group.setId(item.getGroupId() != null ? item.getGroupId() : String.valueOf(item.getId()));
			group.setClassId(item.getId());
			group.setName(item.getName());
			group.setType(20);
			// Marks the whole group as checked, so it counts as picked as a unit rather than
			// member by member.
			group.setCheckGroup(true);
			groups.add(group);
		}
		// Replaces any earlier picked groups rather than merging with them.
		setCheckedGroups(groups);
	}

	/** 是否选了全部 */
	private boolean selectAll;

	public boolean isSelectAll() {
		return selectAll;
	}

	public void setAllChecked(boolean allChecked) {
		selectAll = allChecked;
	}

	/** 清空选人结果 */
	public void clear() {
		// Resets the select-all flag and the count and asks ShareData to clean its group state;
		// the ConfigRead is left untouched.
		selectAll = false;
		ShareData.getInstance().cleanGroup();
		ShareData.getInstance().setCheckedContactsCount(0);
		// Clears the list in place, so a list passed in through setCheckedGroupIds is emptied for
		// its other holders too.
		checkedGroupIds.clear();
	}
}
