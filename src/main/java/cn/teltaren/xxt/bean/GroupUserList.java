/*
 * Holds the member list together with a group card and the group description. users is declared as
 * ArrayList rather than List and stays null until setUsers is called.
 */
package cn.teltaren.xxt.bean;

import java.util.ArrayList;

/**
 * 群成员列表（10026），含我的群名片和群介绍
 */
public class GroupUserList {

	private ArrayList<GroupUser> users;
	/**
	 * A single value for the whole list, separate from the per-member GroupUser.groupCard.
	 */
	private String groupCard;
	private String groupdesc;

	public GroupUserList() {
	}

	public String getGroupCard() {
		return groupCard;
	}

	public String getGroupdesc() {
		return groupdesc;
	}

	public ArrayList<GroupUser> getUsers() {
		return users;
	}

	public void setGroupCard(String groupCard) {
		this.groupCard = groupCard;
	}

	public void setGroupdesc(String groupdesc) {
		this.groupdesc = groupdesc;
	}

	public void setUsers(ArrayList<GroupUser> users) {
		this.users = users;
	}
}
