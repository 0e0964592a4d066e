/*
 * Tracks which groups and contacts are checked on the notice recipient screen. Checked contacts
 * are kept as "type:id" keys and whole-checked groups as an id-to-type map. Each add or remove
 * also updates the contact's check flag, the group's checked count and its whole-group flag. The
 * constructor takes its starting state from the flags already set on the groups. checkedCount
 * starts at 0 and changes only through addContact, removeContact or setCheckedCount.
 */
package cn.teltaren.xxt.util;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 通知选人页的勾选：整组勾选的群组（按 id）与单个勾选的联系人（按类型与 id，同一人在几个群组里算一个），
 * 并记已选人数。开始时取上次选好的群组（isCheckGroup / isCheck）。勾选同时写回群组与联系人的勾选标记。
 */
public class ContactsSelection {

	/** 整组勾选的群组：id 与类型 */
	private final Map<String, Integer> groupIds = new HashMap<String, Integer>();
	/**
	 * Keys are the contact's type and id joined by a colon, so type 2 and id 15 give "2:15". The
	 * same person listed in several groups maps to one key.
	 */
	private final Set<String> contactKeys = new HashSet<String>();
	private int checkedCount;

	public ContactsSelection(List<ContactsGroups> groups) {
		for (ContactsGroups group : groups) {
			if (group.isCheckGroup()) {
				groupIds.put(group.getId(), group.getType());
			}
			if (group.getContactsGroupsList() != null) {
				for (ContactsInformation contact : group.getContactsGroupsList()) {
					// Every member of a whole-checked group is recorded as selected, even if the
					// member's own check flag is false.
					if (contact.isCheck() || group.isCheckGroup()) {
						contactKeys.add(key(contact));
					}
				}
			}
		}
	}

	private static String key(ContactsInformation contact) {
		return contact.getType() + ":" + contact.getId();
	}

	public boolean isContactChecked(ContactsInformation contact) {
		return contactKeys.contains(key(contact));
	}

	public boolean isGroupChecked(ContactsGroups group) {
		return groupIds.containsKey(group.getId());
	}

	public void addContact(ContactsGroups group, ContactsInformation contact) {
		// The counter only goes up when the flag changes, so calling this again for an already
		// checked contact does not count it twice.
		if (!contact.isCheck()) {
			contact.setCheck(true);
			contactKeys.add(key(contact));
			checkedCount++;
		}
		// The group's count is recounted from the flags. When it reaches the group's size, the
		// group becomes whole-checked. For example, a group of 3 with 2 checked becomes
		// whole-checked when the third is added.
		group.setCheckedContactsCount(countChecked(Collections.singletonList(group)));
		if (group.getCheckedContactsCount() == group.getContactsGroupsList().size()) {
			group.setCheckGroup(true);
			groupIds.put(group.getId(), group.getType());
		}
	}

	public void removeContact(ContactsGroups group, ContactsInformation contact) {
		if (contact.isCheck()) {
			contact.setCheck(false);
			contactKeys.remove(key(contact));
			checkedCount--;
		}
		// Removing any contact, even one that was not checked, clears the group's whole-checked
		// flag and its map entry.
		group.setCheckedContactsCount(countChecked(Collections.singletonList(group)));
		group.setCheckGroup(false);
		groupIds.remove(group.getId());
	}

	public void addGroup(ContactsGroups group) {
		for (ContactsInformation contact : group.getContactsGroupsList()) {
			addContact(group, contact);
		}
		// The group is marked whole-checked even when it has no contacts and the loop above did
		// nothing.
		group.setCheckGroup(true);
		groupIds.put(group.getId(), group.getType());
	}

	public void removeGroup(ContactsGroups group) {
		// The group's flag and id are cleared inside removeContact. If the group has no contacts,
		// that never happens and a whole-checked mark stays.
		for (ContactsInformation contact : group.getContactsGroupsList()) {
			removeContact(group, contact);
		}
	}

	public int getCheckedCount() {
		return checkedCount;
	}

	public void setCheckedCount(int checkedCount) {
		this.checkedCount = checkedCount;
	}

	/** 几个群组里勾选的联系人数 */
	public int countChecked(List<ContactsGroups> groups) {
		int count = 0;
		if (groups != null) {
			for (ContactsGroups group : groups) {
				for (ContactsInformation contact : group.getContactsGroupsList()) {
					if (contact.isCheck()) {
						count++;
					}
				}
			}
		}
		return count;
	}

	/** 整组勾选的某类（1 教师、2 家长）群组数 */
	public int countCheckedOfType(int type) {
		int count = 0;
		// Only whole-checked groups in the map are counted, matched by the type stored when they
		// were added.
		for (int groupType : groupIds.values()) {
			if (groupType == type) {
				count++;
			}
		}
		return count;
	}

	/** 这些群组可整组勾选的个数（全选时应与 {@link #countCheckedOfType} 相等） */
	public int countCheckedGroups(List<ContactsGroups> groups) {
		// Returns the size of the list without looking at any check flags.
		return groups == null ? 0 : groups.size();
	}

	/** 整组勾选的群组（班级）数 */
	public int getCheckedGroupCount() {
		return groupIds.size();
	}
}
