/*
 * Collects contact groups with their members from the local contacts database, asking a
 * caller-supplied filter about each group and each contact. queryContactsGroups loads the members
 * of each group the filter keeps and drops the rejected members. It then tags each kept member
 * with its group id and attaches the list to the group. FilterInterfaceMsgNotify keeps groups of
 * one type and excludes the signed-in user.
 */
package cn.teltaren.xxt.utils;

import android.content.Context;

import common.app.base.util.log.AppLogger;

import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.db.ContactsDBHelper;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class QueryContactsGroupsHelper {

	public static interface QueryContactsGroupsFilterInterface{
	    /**
	     * Returning true excludes the item; each call passes either a group or a contact, with the
	     * other argument null.
	     */
	    public boolean queryContactsGroupsFilter(ContactsGroups contactsGroup,ContactsInformation contactsInformation);
	  }
	
	public static class FilterInterfaceMsgNotify implements QueryContactsGroupsFilterInterface{

		private int groupType;
		
		public FilterInterfaceMsgNotify(int groupType){
			this.groupType = groupType;
		}
		@Override
		public boolean queryContactsGroupsFilter(ContactsGroups contactsGroups, ContactsInformation contactsInformation) {
			// A group of another type is excluded; with a null group this check is skipped.
			if(contactsGroups!=null && contactsGroups.getType()!=groupType){
	    		return true;
	    	}
	    	if(contactsInformation!=null ){
	    		// The signed-in user is matched by both user type and id, so a contact with the
	    		// same id under another type is kept.
	    		if(contactsInformation.getType()==BaseApplication.getRole().getUserType() && contactsInformation.getId() ==BaseApplication.getRole().getUserId()){
	    			return true;
	    		}
	    	}
			return false;
		}
		
	}
	
	public static ArrayList<ContactsGroups> queryContactsGroups(ContactsBean rootContacts,final Context context,QueryContactsGroupsFilterInterface queryContactsGroupsFilter){
		final ArrayList<ContactsGroups> rdcgl = new ArrayList<ContactsGroups>();
		Collection<ContactsGroups> contactsGroupsL = rootContacts.getGroups();
		if (contactsGroupsL != null && contactsGroupsL.size() > 0) {
			for (ContactsGroups contactsGroups : contactsGroupsL) {
				
				AppLogger.debug("groupName:",contactsGroups.getName());
				// Groups whose belong value is "0" are skipped before the filter runs.
				if (contactsGroups.getBelong().equals("0")) {
					continue;
				}
				if(queryContactsGroupsFilter.queryContactsGroupsFilter(contactsGroups, null)){
					continue;
				}
				List<ContactsInformation> contactsInformationL = new ArrayList<ContactsInformation>();
				List<ContactsInformation> contactsL;
				try {
					contactsL = ContactsDBHelper.getInstance(context)
							.queryInfromation(contactsGroups.getId());
					AppLogger.debug("contactsItemList的值", contactsL.size()+"");
				} catch (SQLException e) {
					e.printStackTrace();
					continue;
				}
				if (contactsL == null) {
					contactsL = new ArrayList<ContactsInformation>();
				}
				// Groups with no members in the database are left out, while groups whose members
				// are all filtered out are kept with an empty list.
				if (contactsL == null || contactsL.size() <= 0) {
					continue;
				}

				for (ContactsInformation contactsInformation : contactsL) {
					if(queryContactsGroupsFilter.queryContactsGroupsFilter(null, contactsInformation)){
						continue;
					}
					AppLogger.debug(new Object[]{"dev","groupId:"+contactsGroups.getId()+" id:"+contactsInformation.getId()+" Mac:"+contactsInformation.toString()});
					// Each kept contact gets this group's id as its groupIds, the value
					// CheckedContactsGroupsHelper.isInCheckedGroups searches for a group id.
					contactsInformation.setGroupIds(contactsGroups.getId());
					contactsInformationL.add(contactsInformation);
				}
				contactsGroups
						.setContactsGroupsList(contactsInformationL);
				rdcgl.add(contactsGroups);
			}
		}
	
		return rdcgl;
	}
}
