/*
 * Serves the contacts screens. It reads and replaces the logged-in user's saved contact book,
 * groups and members through ContactsDBHelper, and filters or searches those results in memory.
 * Public-account categories and details are kept in the shared DatabaseHelper database instead,
 * and the following flag is updated in place there. Each getInstance call builds a fresh wrapper
 * around whatever ContactsDBHelper.getInstance returns, so callers need not keep it.
 */
package cn.teltaren.xxt.db;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import cn.teltaren.ssp.db.util.DatabaseHelper;

import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.PublicCountDetailsList;
import cn.teltaren.xxt.bean.PublicCountTypeList;
import cn.teltaren.xxt.ui.BaseApplication;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录的数据访问：登录用户数据库中的通讯录表（由 {@link ContactsDBHelper} 读写）。
 */
public class ContactsDao {

	/**
	 * All contact-book queries below go through this helper. The public-account methods do not use
	 * it.
	 */
	private final ContactsDBHelper helper;

	private ContactsDao(ContactsDBHelper helper) {
		this.helper = helper;
	}

	public static ContactsDao getInstance(Context context) throws SQLException {
		// A new wrapper is made each time. Any state lives in the helper, not here.
		return new ContactsDao(ContactsDBHelper.getInstance(context));
	}

	/** 本地保存的通讯录，没有时为 null */
	public ContactsBean queryContactsBean() {
		return helper.queryContacts();
	}

	/** 用服务器返回的通讯录替换本地通讯录，返回保存的联系人数（没有可保存的为 -1） */
	public int saveContactsBean(ContactsBean bean) {
		// Any result from insetContactsBean other than 1 counts as nothing saved, and the caller
		// gets -1.
		if (helper.insetContactsBean(bean) != 1) {
			return -1;
		}
		// The count is the size of the bean's own contact list. For example, a book with 12
		// contacts returns 12.
		return bean.getContacts().size();
	}

	/** 同 {@link #saveContactsBean} */
	public int saveContacts(ContactsBean bean) {
		return saveContactsBean(bean);
	}

	/** 按 id 查群组，没有时为 null */
	public ContactsGroups getGroupById(String id) {
		return helper.queryContactsGroupsById(id);
	}

	/** 某一类型（1 老师、2 家长、20 班级群……）的群组，各带其成员 */
	public List<ContactsGroups> queryGroupsByType(int type) {
		return helper.queryGroups(type);
	}

	/** 登录用户的群（通讯录类型 1 为群组）：班级群（20）和讨论组（21） */
	public List<ContactsGroups> getContactsGroupsOfMine(Integer type, Integer userId) throws SQLException {
		return helper.queryGroups(30);
	}

	/** 群组的成员 */
	public List<ContactsInformation> queryGroupContacts(String groupId) throws SQLException {
		return helper.queryInfromation(groupId);
	}

	/** 建群时可选的群组成员：不含登录用户自己 */
	public List<ContactsInformation> queryGroupContactsForAddGroup(String groupId) throws SQLException {
		List<ContactsInformation> contacts = new ArrayList<ContactsInformation>();
		// A member is dropped only when both its id and its type match the logged-in role. A
		// parent and a teacher that share id 5 are told apart by type, so the other one stays in
		// the list.
		for (ContactsInformation contact : queryGroupContacts(groupId)) {
			if (contact.getId() != BaseApplication.getRole().getUserId()
					|| contact.getType() != BaseApplication.getRole().getUserType()) {
				contacts.add(contact);
			}
		}
		return contacts;
	}

	/** 按 id 查联系人，没有时为 null */
	public ContactsInformation getContactById(String id) {
		return helper.queryInformationById(id);
	}

	/** 班级群（类型 20） */
	public List<ContactsGroups> getContactsGroups() throws SQLException {
		return queryGroupsByType(20);
	}

	/** 名为 name 的班级群，没有时为 null */
	public ContactsGroups queryGroupByName(String name) throws SQLException {
		// This is a linear scan over the class groups in query order, and the first group with an
		// equal name wins. Groups without a name are skipped, and a null name argument never
		// matches.
		for (ContactsGroups group : getContactsGroups()) {
			if (group.getName() != null && group.getName().equals(name)) {
				return group;
			}
		}
		return null;
	}

	/** 保存公众号类别 */
	public void savePublicTypes(List<PublicCountTypeList> types) throws SQLException {
		// Public-account data lives in the shared DatabaseHelper database, not in the contacts
		// helper.
		Dao<PublicCountTypeList, Integer> dao = DatabaseHelper.getInstance(BaseApplication.getAppContext())
				.getClassDao(PublicCountTypeList.class);
		for (PublicCountTypeList type : types) {
			// createOrUpdate matches on the entity id. Saving a category again updates it rather
			// than adding a duplicate.
			dao.createOrUpdate(type);
		}
	}

	/** 保存公众号 */
	public void savePublicDetails(List<PublicCountDetailsList> details) throws SQLException {
		for (PublicCountDetailsList detail : details) {
			// The DAO is looked up again for every item. Existing ids are updated and new ones are
			// inserted.
			publicDetailsDao().createOrUpdate(detail);
		}
	}

	/** 记下是否关注了公众号 id（"1" 关注，"0" 未关注） */
	public void updateFollowing(String id, String following) throws SQLException {
		UpdateBuilder<PublicCountDetailsList, Integer> update = publicDetailsDao().updateBuilder();
		// The value is bound as a query argument, not pasted into the SQL text.
		update.updateColumnValue("following", new SelectArg(following));
		// The id must be a decimal integer string, or parseInt throws NumberFormatException before
		// any update runs.
		update.where().eq("id", Integer.parseInt(id));
		update.update();
	}

	private Dao<PublicCountDetailsList, Integer> publicDetailsDao() throws SQLException {
		return DatabaseHelper.getInstance(BaseApplication.getAppContext()).getClassDao(PublicCountDetailsList.class);
	}
}
