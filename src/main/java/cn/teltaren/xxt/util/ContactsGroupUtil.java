/*
 * Gives static access to the image paths selected on MainImageActivity, and builds the initial
 * contact selection for the dial screen. getContactsGroups puts one contact into a one-group list
 * and also stores that group, the list and a count of 1 in the ContactsCache singleton, replacing
 * any earlier selection.
 */
package cn.teltaren.xxt.util;

import cn.teltaren.xxt.ui.pic.MainImageActivity;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图结果：相册中选中的图片路径（{@link MainImageActivity#selectedPaths}）。
 */
public class ContactsGroupUtil {

	public static List<String> getSelectedPaths() {
		// This returns the shared static list itself, so changes made through it are seen by
		// MainImageActivity and the other getter.
		return MainImageActivity.selectedPaths;
	}

	/** 同 {@link #getSelectedPaths()} */
	public static List<String> getImagePaths() {
		return MainImageActivity.selectedPaths;
	}

	/**
	 * 拨号页的初始联系人（没有传入时为空）：传入的联系人（本地通讯录有时取库里的记录）勾选后单独成组，并记为选人结果，
	 * 拨号页返回时读取、选人页打开时勾上。
	 */
	public static List<ContactsGroups> getContactsGroups(ContactsInformation contact, ContactsDao dao) {
		if (contact == null) {
			return new ArrayList<ContactsGroups>();
		}
		// The id is looked up as a string. When dao is null or has no record for the id, the
		// passed object is used as it is.
		ContactsInformation stored = dao == null ? null : dao.getContactById(String.valueOf(contact.getId()));
		if (stored != null) {
			contact = stored;
		}
		// The check flag is set on the object that goes into the group, which may be the stored
		// record rather than the caller's object.
		contact.setCheck(true);
		List<ContactsInformation> contacts = new ArrayList<ContactsInformation>();
		contacts.add(contact);
		ContactsGroups group = new ContactsGroups();
		group.setContactsGroupsList(contacts);
		List<ContactsGroups> groups = new ArrayList<ContactsGroups>();
		groups.add(group);
		// These three calls overwrite the cache's checked group, group list and count, so any
		// selection made before is lost.
		ContactsCache.getInstance().setCheckedGroup(group);
		ContactsCache.getInstance().setCheckedGroups(groups);
		ContactsCache.getInstance().setCheckedCount(1);
		return groups;
	}

	/** 同 {@link #getContactsGroups(ContactsInformation, ContactsDao)} */
	public static List<ContactsGroups> buildGroups(ContactsInformation contact, ContactsDao dao) {
		return getContactsGroups(contact, dao);
	}
}
