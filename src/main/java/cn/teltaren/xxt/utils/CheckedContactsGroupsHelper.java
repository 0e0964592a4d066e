/*
 * Tracks selected contacts and groups in the checkGroups list passed to the constructor, plus a
 * running total of checked contacts. The insert and remove methods, per contact or per whole
 * group, first drop any entry with the same group id from the list. They then update each
 * contact's check flag, the group's checked count and checkGroup flag, and the total. Last, they
 * put the group back at the end of the list if it still has a selection.
 */
package cn.teltaren.xxt.utils;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;

import java.util.List;

public class CheckedContactsGroupsHelper {
	private List<ContactsGroups> checkGroups;
	/**
	 * Stays in step with the flags only through the insert and remove methods;
	 * setAllCheckedContactsCount overwrites it directly.
	 */
	private int allCheckedContactsCount = 0;
	public CheckedContactsGroupsHelper(List<ContactsGroups> checkGroups){
		this.checkGroups = checkGroups;
	}

	public int getAllCheckedContactsCount() {
		return allCheckedContactsCount;
	}
	
	/**
	 * Sums getCount over every given group whether checked or not, the same value
	 * getAllContactsCounts returns.
	 */
	public int getAllCheckedContactsCounts(List<ContactsGroups> contactsGroups){
		int count = 0;
		for(ContactsGroups contactsGroup: contactsGroups){
			count += contactsGroup.getCount();
		}
		return count;
	}
	
	public int getAllCheckedGroupsCount(){
		int count = 0;
		for(ContactsGroups contactsGroups: checkGroups){
			if(contactsGroups.isCheckGroup()){
				count ++;
			}
		}
		return count;
	}
	
	public int getAllContactsCounts(List<ContactsGroups> contactsGroups){
		int count = 0;
		for(ContactsGroups contactsGroup: contactsGroups){
			count += contactsGroup.getCount();
		}
		return count;
	}
	
	/**
	 * Adds up checked contacts only across checkGroups entries whose type equals type, e.g. groups
	 * of types 1, 1, 2 with 3, 2, 4 checked give 5 for type 1.
	 */
	public int getCheckedContactsCounts(int type){
		int count = 0;
		for(ContactsGroups contactsGroups: checkGroups){
			if(contactsGroups.getType() == type){
				count += contactsGroups.getCheckedContactsCount();
			}
		}
		return count;
	}

	public void insertInCheckedGroups(ContactsGroups contactsGroups,ContactsInformation ci){
		String groupId = contactsGroups.getId();
		if(groupId == null)return;
		for(ContactsGroups cgs : checkGroups){
			if(groupId.equals(cgs.getId())){
				checkGroups.remove(cgs);
				break;
			}
		}
		ci.setCheck(true);
		int checkedContactsCount = contactsGroups.getCheckedContactsCount()+1;
		allCheckedContactsCount=allCheckedContactsCount+1;
		contactsGroups.setCheckedContactsCount(checkedContactsCount);
		// The group becomes fully checked once its checked count reaches getCount, e.g. on the 4th
		// contact of a 4-member group.
		if(checkedContactsCount == contactsGroups.getCount()){
			contactsGroups.setCheckGroup(true);
		}
		checkGroups.add(contactsGroups);
	}
	

	public boolean isInCheckedGroups(ContactsInformation contactsInformation){
		String groupIds = contactsInformation.getGroupIds();
		if(groupIds == null)return false;
		for(ContactsGroups contactsGroups:checkGroups){
			List<ContactsInformation> contactsInformations = contactsGroups.getContactsGroupsList();
			// groupIds is matched by substring, so the group id only needs to occur inside it; the
			// first member with the same id decides the answer from its check flag.
			if(groupIds.indexOf(contactsGroups.getId())!=-1){
				for(ContactsInformation ci:contactsInformations){
					if(ci.getId() == contactsInformation.getId()){
						if(ci.isCheck()){
							return true;
						}else{
							return false;
						}
					}
				}
			}
		}
		return false;
	}
	
	public void removeFromCheckedGroups(ContactsGroups contactsGroups,ContactsInformation ci){
		String groupId = contactsGroups.getId();
		if(groupId == null)return;
		for(ContactsGroups cgs : checkGroups){
			if(groupId.equals(cgs.getId())){
				checkGroups.remove(cgs);
				break;
			}
		}
		ci.setCheck(false);
		int checkedContactsCount = contactsGroups.getCheckedContactsCount()-1;
		allCheckedContactsCount=allCheckedContactsCount-1;
		contactsGroups.setCheckedContactsCount(checkedContactsCount);
		// Any single removal makes the group not fully checked; it leaves checkGroups once its
		// checked count drops to 0.
		contactsGroups.setCheckGroup(false);
		if(checkedContactsCount!=0){
			checkGroups.add(contactsGroups);
		}
	}


	public void setAllCheckedContactsCount(int allCheckedContactsCount) {
		this.allCheckedContactsCount = allCheckedContactsCount;
	}


	public boolean isInCheckedGroups(ContactsGroups contactsGroups) {
		String groupId = contactsGroups.getId();
		if(groupId == null)return false;
		for(ContactsGroups cgs : checkGroups){
			if(groupId.equals(cgs.getId())){
				if(cgs.isCheckGroup()){
					return true;
				}else{
					return false;
				}
			}
		}
		return false;
	}

	public void removeFromCheckedGroups(ContactsGroups contactsGroups) {
		String groupId = contactsGroups.getId();
		if(groupId == null)return;
		for(int i = checkGroups.size()-1;i>-1;i--){
			ContactsGroups cgs = checkGroups.get(i);
			if(groupId.equals(cgs.getId())){
				checkGroups.remove(cgs);
				break;
			}
		}
		for(ContactsInformation contactsInformation:contactsGroups.getContactsGroupsList()){
			contactsInformation.setCheck(false);
		}
		contactsGroups.setCheckGroup(false);
		// Subtract before zeroing the group's count; swapping these two lines would leave the
		// total unchanged.
		allCheckedContactsCount = allCheckedContactsCount - contactsGroups.getCheckedContactsCount();
		contactsGroups.setCheckedContactsCount(0);
		
	}

	public void insertInCheckedGroups(ContactsGroups contactsGroups) {
		String groupId = contactsGroups.getId();
		if(groupId == null)return;
		for(ContactsGroups cgs : checkGroups){
			if(groupId.equals(cgs.getId())){
				checkGroups.remove(cgs);
				break;
			}
		}
		for(ContactsInformation contactsInformation:contactsGroups.getContactsGroupsList()){
			contactsInformation.setCheck(true);
		}
		contactsGroups.setCheckGroup(true);
		// Contacts already checked here are taken out first so they are not counted twice, e.g.
		// total 7 with 2 of 5 checked becomes 7 - 2 + 5 = 10.
		allCheckedContactsCount = allCheckedContactsCount - contactsGroups.getCheckedContactsCount();
		allCheckedContactsCount = allCheckedContactsCount + contactsGroups.getCount();
		contactsGroups.setCheckedContactsCount(contactsGroups.getCount());
		checkGroups.add(contactsGroups);
	}
	
	
}
