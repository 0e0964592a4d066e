/*
 * Looks up the groups a contact belongs to, one database query per id in its comma-separated
 * groupIds.
 */
package cn.teltaren.xxt.util;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.db.ContactsDBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人工具。
 */
public class ContactUtil {

	/** 联系人所在的群组（groupIds 以逗号分隔）；没有联系人时为空列表。 */
	public static List<ContactsGroups> getContactsGroups(ContactsInformation contact, ContactsDBHelper db) {
		List<ContactsGroups> groups = new ArrayList<ContactsGroups>();
		if (contact == null || db == null || contact.getGroupIds() == null) {
			return groups;
		}
		// With groupIds "3,5" there are two queries. Ids that find no group are skipped, so the
		// list can be shorter than the number of ids.
		for (String id : contact.getGroupIds().split(",")) {
			ContactsGroups group = db.queryContactsGroupsById(id);
			if (group != null) {
				groups.add(group);
			}
		}
		return groups;
	}
}
