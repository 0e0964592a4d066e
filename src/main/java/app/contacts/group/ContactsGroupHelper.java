/*
 * Holds a process-wide list of checked contact ids and picks the group a single contact belongs
 * to. The id list is created on first use by any of its three methods; toggleChecked flips an id
 * in or out, while addChecked never adds a duplicate. selectGroupForContact resets the checked
 * count in ShareData and then publishes either an empty selection or one group holding just this
 * contact. It always clears the all-checked flag.
 */
package app.contacts.group;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;

import java.util.ArrayList;
import java.util.List;

public class ContactsGroupHelper {

	public static ArrayList<String> checkedIds;

	/**
	 * 
	 * 更改联系人的状态
	 * 
	 * @param id
	 */
	public static void toggleChecked(String id) {
		if (checkedIds == null) {
			checkedIds = new ArrayList<String>();
			checkedIds.add(id);
		} else {
			if (checkedIds.contains(id)) {
				checkedIds.remove(id);
			} else {
				checkedIds.add(id);
			}
		}
	}

	public static void addChecked(String id) {
		if (checkedIds == null)
			checkedIds = new ArrayList<String>();
		if (!checkedIds.contains(id))
			checkedIds.add(id);
	}

	/**
	 * 
	 * 获得选择的ids
	 * 
	 */
	public static ArrayList<String> getCheckedIds() {
		if (checkedIds == null) {
			checkedIds = new ArrayList<String>();
		}
		return checkedIds;
	}

	/**
	 * 设置选中的联系人组
     */
	public static List<ContactsGroups> selectGroupForContact(ContactsInformation contacts,ContactsDBHelper ContactsDbHelper) {
		ShareData.getInstance().setCheckedContactsCount(0);
		List<ContactsGroups> checkedContactsGroups = new ArrayList<ContactsGroups>();
		if(ContactsDbHelper != null && contacts != null){
			ContactsGroups contactsGroups = null;
			// Group ids are comma separated, and the first group whose type fits the contact wins:
			// a type 2 contact needs a type 2 group, and a type 1 or 4 contact needs a type 1
			// group.
			String[] ids = contacts.getGroupIds().split(",");

			for (int i = 0; i < ids.length; i++) {
				ContactsGroups contactsGroups_ = ContactsDbHelper.queryContactsGroupsById(""+ ids[i]);

				if ((contacts.getType() == 2 && contactsGroups_.getType() == 2)
						|| ((contacts.getType() == 1 || contacts.getType() == 4) && contactsGroups_.getType() == 1)) {
					contactsGroups = contactsGroups_;
					break;
				}
			}
			if (contactsGroups != null){
				contacts.setCheck(true);
				contacts.setGroupIds(contactsGroups.getId());
				List<ContactsInformation> contactsInformation = new ArrayList<ContactsInformation>();
				contactsInformation.add(contacts);
				contactsGroups.setContactsGroupsList(contactsInformation);
				checkedContactsGroups.add(contactsGroups);
				ShareData.getInstance().setCheckedContactsCount(1);
			}
		}
		ShareData.getInstance().setCheckedContactsGroups(checkedContactsGroups);
		ShareData.getInstance().setAllContactsChecked(false);
		return checkedContactsGroups;
	}

}
