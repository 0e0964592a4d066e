/*
 * Builds the group lists for the notice recipient screen from a downloaded contacts bundle. For
 * each source group the Grouper accepts, a new ContactsGroups is created with the source's id,
 * name, type, class id and thumb. Its members are all contacts whose comma-separated groupIds
 * contain that id, and its count is the number of members. All Grouper subclasses select by exact
 * group type.
 */
package cn.teltaren.xxt.util;

import android.content.Context;

import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 把下载的通讯录（10021：群组与联系人，联系人的 groupIds 以逗号列出所在群组）分成通知选人页的群组：
 * 选出的每个群组一份新的副本，带上它的联系人。按哪类群组选由 {@link Grouper} 定：
 * 按类型（1 教师、2 家长、20 班级），各省版本以不同名字使用。
 */
public class ContactsGrouper {

	public static ArrayList<ContactsGroups> group(ContactsBean bean, Context context, Grouper grouper) {
		ArrayList<ContactsGroups> result = new ArrayList<ContactsGroups>();
		// A missing bundle or missing groups gives an empty list, never null.
		if (bean == null || bean.getGroups() == null) {
			return result;
		}
		// The output keeps the source order, and every source group is checked against the whole
		// contact list, so a contact in several groups appears in each of them.
		for (ContactsGroups source : bean.getGroups()) {
			if (!grouper.accepts(source)) {
				continue;
			}
			// A new group object is used, so the bundle's groups are not changed. The member
			// contacts are the same objects, though, so check flags set later show up in every
			// group that holds them.
			ContactsGroups group = new ContactsGroups();
			group.setId(source.getId());
			group.setName(source.getName());
			group.setType(source.getType());
			group.setClassId(source.getClassId());
			group.setThumb(source.getThumb());
			ArrayList<ContactsInformation> members = new ArrayList<ContactsInformation>();
			if (bean.getContacts() != null) {
				for (ContactsInformation contact : bean.getContacts()) {
					// The match is exact on each id split out by commas. groupIds "12,34" matches
					// group "34" but not group "3".
					if (contact.getGroupIds() != null
							&& Arrays.asList(contact.getGroupIds().split(",")).contains(source.getId())) {
						members.add(contact);
					}
				}
			}
			group.setContactsGroupsList(members);
			group.setCount(members.size());
			result.add(group);
		}
		return result;
	}

	/** 选哪些群组 */
	public interface Grouper {
		boolean accepts(ContactsGroups group);
	}

	/** 某一类型的群组 */
	public static class GrouperByType implements Grouper {
		private final int type;

		public GrouperByType(int type) {
			this.type = type;
		}

		@Override
		public boolean accepts(ContactsGroups group) {
			return group.getType() == type;
		}
	}

	/** 广东：按选人页的 groupType */
	public static class GrouperByGroup extends GrouperByType {
		public GrouperByGroup(int type) {
			super(type);
		}
	}

	/** 浙江：班级下的某类群组 */
	public static class GrouperByClass extends GrouperByType {
		public GrouperByClass(int type) {
			super(type);
		}
	}

	/** 通知记录：某一角色（1 教师、2 家长）的群组 */
	public static class GrouperByRole extends GrouperByType {
		public GrouperByRole(int type) {
			super(type);
		}
	}
}
