/*
 * Keeps the local address book in an ORMLite-backed database: one contacts bean, its groups,
 * disabled groups, per-category summary rows and the contacts themselves. getInstance fills static
 * DAOs, the database helper, the context and the pinyin parser, all shared by every instance, so
 * it must run before any other method. insetContactsBean replaces all five tables from a server
 * bean, deriving the summary rows and each contact's sort letter on the way. The query methods
 * read groups by type or id and find a group's members by matching its id inside each contact's
 * comma-separated groupIds column. Most methods print exceptions and fall back to null, -1 or an
 * empty list.
 */
package cn.teltaren.xxt.db;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import common.app.base.db.config.GroupDbConfig;

import common.app.base.db.util.CursorUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import cn.teltaren.ssp.db.util.DatabaseHelper;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroupDetails;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.DisableGroups;
import cn.teltaren.xxt.view.CharacterParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.Callable;

public class ContactsDBHelper {
	private static Dao<ContactsBean, Integer> daoContact;
	private static Dao<ContactsGroups, Integer> daoGroups;
	private static Dao<ContactsInformation, Integer> daoInformation;
	private static Dao<ContactsGroupDetails, Integer> daoDetails;

	private static Context mContext;
	private static Dao<DisableGroups, Integer> daodisablegroups;

	private static DatabaseHelper dbHelper;

	private static CharacterParser characterParser;

	private ContactsDBHelper() {
	}

	/**
	 * Each call returns a new object but overwrites the shared static fields, so all instances use
	 * the context and DAOs of the latest call.
	 */
	public static ContactsDBHelper getInstance(Context context)
			throws SQLException {

		mContext = context;
		ContactsDBHelper helper = new ContactsDBHelper();
		dbHelper = DatabaseHelper.getInstance(context);
		daoContact = dbHelper.getClassDao(ContactsBean.class);
		daoGroups = dbHelper.getClassDao(ContactsGroups.class);
		daoInformation = dbHelper.getClassDao(ContactsInformation.class);
		daoDetails = dbHelper.getClassDao(ContactsGroupDetails.class);
		daodisablegroups = dbHelper.getClassDao(DisableGroups.class);
		characterParser = CharacterParser.getInstance();
		return helper;
	}

	// 改变群组数量
	public void UpdateGroups(final ContactsGroups groups,
			final String groupCount) {
		try {
			if (daoGroups == null) {
				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
			}
			UpdateBuilder<ContactsGroups, Integer> updateBuilder = daoGroups
					.updateBuilder();
			updateBuilder.updateColumnValue("count", groupCount);
			updateBuilder.where().eq("id", groups.getId());
			updateBuilder.update();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 删除群组
	public int deleteGroups(final ContactsGroups groups) {

		try {
			// If either DAO is missing, both are fetched again.
			if (daoGroups == null || daoDetails == null) {
				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
				daoDetails = dbHelper.getClassDao(ContactsGroupDetails.class);
			}
			DeleteBuilder<ContactsGroups, Integer> deleteBuilder = daoGroups
					.deleteBuilder();
			deleteBuilder.where().eq("id", groups.getId());

			int deleteGroup = deleteBuilder.delete();

			// Lowers groupNumber by one on the summary rows of this group's type, whether or not a
			// group row was deleted above.
			UpdateBuilder<ContactsGroupDetails, Integer> updateBuilder = daoDetails
					.updateBuilder();
			updateBuilder.updateColumnExpression("groupNumber",
					"groupNumber-1");
			updateBuilder.where().eq("groupType", groups.getType());
			updateBuilder.update();

			return deleteGroup;

		} catch (SQLException e) {
			e.printStackTrace();
			return -1;

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	/**
	 * Inserts or updates each summary row, then returns the changed-line count of the last row
	 * only, not a total. A null or empty list, or any exception, gives -1.
	 */
	private long insetContactsGroupDetails(
			List<ContactsGroupDetails> detailList) {

		if (detailList != null && detailList.size() != 0) {

			try {
				if (daoDetails == null) {
					daoDetails = dbHelper
							.getClassDao(ContactsGroupDetails.class);
				}
				Dao.CreateOrUpdateStatus createOrUpdateStatus = null;

				for (ContactsGroupDetails details : detailList) {

					createOrUpdateStatus = daoDetails.createOrUpdate(details);

				}
				return createOrUpdateStatus.getNumLinesChanged();

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		} else {
			return -1;
		}

	}

	/**
	 * Replaces the whole local contact store with this bean. Returns -1 when the bean, its
	 * contacts or its groups are null, or when a database step throws. Otherwise it returns 1.
	 */
	@SuppressLint("NewApi")
	public int insetContactsBean(final ContactsBean bean) {
		if (bean == null || bean.getContacts() == null
				|| bean.getGroups() == null) {
			return -1;
		}
		try {
			if (daoContact == null) {
				daoContact = dbHelper.getClassDao(ContactsBean.class);
			}
			// 清除groupDetails的数据
			daoDetails.deleteBuilder().delete();
			// 清除ContactsInformation的数据
			daoInformation.deleteBuilder().delete();
			// 清除ContactsGroups的数据
			daoGroups.deleteBuilder().delete();

			daodisablegroups.deleteBuilder().delete();
			// 清除ContactsBean的数据
			daoContact.deleteBuilder().delete();
			// 创建新的ContactsBean
			daoContact.create(bean);
			// 创建屏蔽的群组数据
			Iterator<DisableGroups> disableGroups = null;
			if (bean.getDisableGroups() != null) {
				disableGroups = bean.getDisableGroups().iterator();
			}
			if (disableGroups != null) {
				while (disableGroups.hasNext()) {
					DisableGroups disablegrop = disableGroups
							.next();
					if (disablegrop != null)
						daodisablegroups.create(disablegrop);
				}
			}

			// 创建ContactsGroups的数据
			Iterator<ContactsGroups> groupsList = null;
			if (bean.getGroups() != null) {
				groupsList = bean.getGroups().iterator();
			}

			// Groups bucketed by type as a string, so the keys below are "1", "2" and so on.
			Map<String, List<ContactsGroups>> groupMap = new HashMap<>();

			if (groupsList != null) {
				while (groupsList.hasNext()) {
					ContactsGroups contactsGroups = groupsList.next();
					contactsGroups.setGroupsBean(bean);

					String type = String.valueOf(contactsGroups.getType());
					// Only groups with a non-null belong other than "0" feed the summary rows;
					// every group is still stored by the create below.
					if (!"0".equals(contactsGroups.getBelong())
							&& contactsGroups.getBelong() != null) {
						if (groupMap.containsKey(type)) {

							groupMap.get(type).add(contactsGroups);

						} else {
							List<ContactsGroups> detailList = new ArrayList<ContactsGroups>();
							detailList.add(contactsGroups);

							groupMap.put(type, detailList);
						}
					}

					daoGroups.create(contactsGroups);

				}

			}

			Set<Entry<String, List<ContactsGroups>>> entrySet = groupMap
					.entrySet();

			// Only types 1, 2, 3 and 20 to 23 get a summary row; other types are stored as groups
			// with no summary.
			List<ContactsGroupDetails> detailList = new ArrayList<ContactsGroupDetails>();
			if (groupMap.containsKey("1")) {
				Iterator<ContactsGroups> iterator = groupMap.get("1").iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator.next();
					// For types 1 to 3 the summary count sums member counts: two teacher groups
					// with counts 5 and 7 give 12.
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();
				contactsGroupDetails.setGroupName("老师");
				contactsGroupDetails.setGroupNumber(numb);
				contactsGroupDetails.setGroupType(1);
				// The thumb comes from the first group of that type, in the bean's group order.
				contactsGroupDetails.setThumb(groupMap.get("1").get(0).getThumb());
				detailList.add(contactsGroupDetails);
			}

			if (groupMap.containsKey("2")) {
				Iterator<ContactsGroups> iterator = groupMap.get("2").iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();
				contactsGroupDetails.setGroupName("家长");
				contactsGroupDetails.setGroupNumber(numb);
				contactsGroupDetails.setGroupType(2);
				contactsGroupDetails.setThumb(groupMap.get("2").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);
			}

			if (groupMap.containsKey("3")) {
				Iterator<ContactsGroups> iterator = groupMap.get("3").iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();
				contactsGroupDetails.setGroupName("学生");
				contactsGroupDetails.setGroupNumber(numb);
				contactsGroupDetails.setGroupType(3);
				contactsGroupDetails.setThumb(groupMap.get("3").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);
			}

			if (groupMap.containsKey("20")) {
				Iterator<ContactsGroups> iterator = groupMap.get("20")
						.iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();

				contactsGroupDetails.setGroupName("班级群组");
				// For type 20 and up the count is the number of groups, not members: three class
				// groups give 3.
				contactsGroupDetails.setGroupNumber(groupMap.get("20").size());
				contactsGroupDetails.setGroupType(20);
				contactsGroupDetails.setThumb(groupMap.get("20").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);
			}
			if (groupMap.containsKey("21")) {
				Iterator<ContactsGroups> iterator = groupMap.get("21")
						.iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();

				contactsGroupDetails.setGroupName("群聊");
				contactsGroupDetails.setGroupNumber(groupMap.get("21").size());
				contactsGroupDetails.setGroupType(21);
				contactsGroupDetails.setThumb(groupMap.get("21").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);

			}
			if (groupMap.containsKey("22")) {
				Iterator<ContactsGroups> iterator = groupMap.get("22")
						.iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();

				contactsGroupDetails.setGroupName("公众号");
				contactsGroupDetails.setGroupNumber(groupMap.get("22").size());
				contactsGroupDetails.setGroupType(22);
				contactsGroupDetails.setThumb(groupMap.get("22").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);

			}
			if (groupMap.containsKey("23")) {
				Iterator<ContactsGroups> iterator = groupMap.get("23")
						.iterator();
				int numb = 0;
				while (iterator.hasNext()) {
					ContactsGroups contactsGroups = iterator
							.next();
					numb += contactsGroups.getCount();
				}
				ContactsGroupDetails contactsGroupDetails = new ContactsGroupDetails();

				contactsGroupDetails.setGroupName("群组短信群组");
				contactsGroupDetails.setGroupNumber(groupMap.get("23").size());
				contactsGroupDetails.setGroupType(23);
				contactsGroupDetails.setThumb(groupMap.get("23").get(0)
						.getThumb());
				detailList.add(contactsGroupDetails);

			}

			// 插入群组分类的数据
			insetContactsGroupDetails(detailList);

			// 创建ContactsInformation的数据
			try {
				// The contact inserts run in one transaction. A failing insert rolls back the
				// earlier ones.
				TransactionManager.callInTransaction(
						dbHelper.getConnectionSource(),

						new Callable<Void>() {

							// Inserts each contact with its sort letter and a link to the bean;
							// rethrowing any exception is what makes the transaction roll back.
							@Override
							public Void call() throws Exception {

								try {
									Dao<ContactsInformation, Integer> information = dbHelper
											.getClassDao(ContactsInformation.class);
									information.setObjectCache(true);
									Iterator<ContactsInformation> contactsList = null;
									if (bean.getContacts() != null) {
										contactsList = bean.getContacts()
												.iterator();
									}
									if (contactsList != null) {
										while (contactsList.hasNext()) {
											ContactsInformation contactsInformation = contactsList
													.next();

											// Contacts that are null or whose name is null, the
											// text "null" or empty are skipped and not stored.
											if (contactsInformation == null
													|| contactsInformation
															.getName() == null
													|| contactsInformation
															.getName()
															.equals("null")
													|| contactsInformation
															.getName()
															.equals("")) {
												continue;

											}

											// The sort key is the first character of the pinyin,
											// upper-cased: a name whose pinyin is "zhang" gets
											// "Z".
											String pinyin = characterParser
													.getSelling(contactsInformation
															.getName());
											if (pinyin != null
													&& pinyin.length() > 0) {
												String sortString = pinyin
														.substring(0, 1)
														.toUpperCase();
												// 正则表达式，判断首字母是否是英文字母
												if (sortString
														.matches("[A-Z]")) {
													contactsInformation
															.setContactSort(sortString
																	.toUpperCase());
												} else if (sortString.matches("[0-9]")) {
													contactsInformation
															.setContactSort(sortString
																	.toUpperCase());
												} else {
													contactsInformation
															.setContactSort("#");
												}

											} else {
												contactsInformation
														.setContactSort("#");
											}
											contactsInformation
													.setInformationBean(bean);
											// Inserts go through the shared daoInformation, so
											// they use the connection source the transaction runs
											// on.
											daoInformation
													.create(contactsInformation);
										}
									}
								} catch (SQLException e) {
									e.printStackTrace();
									throw e;
								} catch (Exception e) {
									e.printStackTrace();
									throw e;
								}
								return null;
							}
						});
			} catch (SQLException e1) {
				e1.printStackTrace();
				return -1;
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
		return 1;
	}

	/**
	 * Renames the group whose id matches; errors are printed only.
	 */
	public void modifyGroups(String id, String groupName) {

		try {

			if (daoGroups == null) {
				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
			}
			UpdateBuilder<ContactsGroups, Integer> updateBuilder = daoGroups
					.updateBuilder();
			updateBuilder.updateColumnValue("name", groupName);
			updateBuilder.where().eq("id", id);
			updateBuilder.update();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Sets avatarThumb only on the contact row that matches both the id and the type.
	 */
	public void modifycontactsinformation(String id, int type, String photo) {

		try {

			if (daoInformation == null) {
				daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			}
			UpdateBuilder<ContactsInformation, Integer> updateBuilder = daoInformation
					.updateBuilder();
			updateBuilder.updateColumnValue("avatarThumb", photo);
			Where<ContactsInformation, Integer> where = updateBuilder.where();
			where.eq("id", id);
			where.and();
			where.eq("type", type);
			updateBuilder.update();

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	// 查询 联系人 的bean
	@SuppressLint("NewApi")
	public ContactsBean queryContacts() {

		List<ContactsBean> contactBeans = null;
		try {
			if (daoContact == null) {
				daoContact = dbHelper.getClassDao(ContactsBean.class);
			}
			contactBeans = daoContact.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (contactBeans != null && contactBeans.size() > 0) {

			return contactBeans.get(contactBeans.size() - 1);
		} else {
			return null;
		}
	}

	/*
	 * 通过ID查对应的群组
	 */
	public ContactsGroups queryContactsGroupsById(String id) {
		try {
			if (daoGroups == null) {
				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
			}
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("id", id);
			List<ContactsGroups> queryForEq = daoGroups
					.queryForFieldValuesArgs(hashMap);
			if (queryForEq != null && queryForEq.size() > 0) {
				return queryForEq.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * 通过type去查询对应的group
	 */

	public List<ContactsGroups> queryGroups(int type) {
		try {
			if (daoGroups == null || daoInformation == null) {

				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
				daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			}
			List<ContactsGroups> allGroups = null;
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// Type 30 combines class groups (20) and group chats (21); put replaces the type value
			// in the map before the second query.
			if (type == 30) {
				hashMap.put("type", 20);

				allGroups = daoGroups.queryForFieldValuesArgs(hashMap);
				hashMap.put("type", 21);
				allGroups.addAll(daoGroups.queryForFieldValuesArgs(hashMap));
			} else if (type == 20) {

				 allGroups = new ArrayList<ContactsGroups>();
				hashMap.put("type", 20);
				 allGroups = daoGroups.queryForFieldValuesArgs(hashMap);
			} else if (type == 21) {
				 allGroups = new ArrayList<ContactsGroups>();
				hashMap.put("type", 21);
				allGroups = daoGroups.queryForFieldValuesArgs(hashMap);
			} else if (type == 2) {
				allGroups = new ArrayList<ContactsGroups>();
				hashMap.put("type", 2);
				allGroups = daoGroups.queryForFieldValuesArgs(hashMap);
		} else {
				hashMap.put("type", type);
			 allGroups = daoGroups.queryForFieldValuesArgs(hashMap);
			}
			List<ContactsGroups> groups = new ArrayList<ContactsGroups>();

			if (allGroups == null || allGroups.size() <= 0) {

				return groups;

			} else {

				int size = allGroups.size();
				for (int i = 0; i < size; i++) {
					ContactsGroups contactsGroups = allGroups.get(i);
					// Groups whose belong is "0" are skipped; a null belong is kept.
					if ("0".equals(contactsGroups.getBelong())) {
						continue;
					}
					groups.add(contactsGroups);

				}

			}

			List<ContactsInformation> queryInfromation = null;
			int groupCount = groups.size();
			// Each group's members are fetched with a separate query, so cost grows with the
			// number of groups.
			for (int i = 0; i < groupCount; i++) {
				queryInfromation = new ArrayList<ContactsInformation>();
				ContactsGroups contactsGroups = groups.get(i);
				QueryBuilder<ContactsInformation, Integer> queryBuilder = daoInformation
						.queryBuilder();
				Where<ContactsInformation, Integer> where = queryBuilder
						.where();

				where.or(where.like("groupIds",
						"%,"+contactsGroups.getId() + ",%"), where.like(
						"groupIds",  contactsGroups.getId() + ",%"), where
						.like("groupIds", "%,"+  contactsGroups.getId()),
						where.eq("groupIds", contactsGroups.getId() ));
				// Members come back ordered by sort letter, so "#" sorts before the digits and
				// letters.
				queryBuilder.orderBy("contactSort", true);
				queryInfromation = queryBuilder.query();

				contactsGroups
						.setContactsGroupsList(queryInfromation);
			}

			return groups;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * 通过学生ID查对应的联系人
	 */
	public ContactsInformation queryInformationByStudentId(String studentId) {
		try {
			if (daoGroups == null || daoInformation == null) {
				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
				daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			}
			QueryBuilder<ContactsInformation, Integer> queryBuilder = daoInformation
					.queryBuilder();
			queryBuilder.where().eq("studentId", studentId);
			List<ContactsInformation> queryInfromation = queryBuilder.query();

			if (queryInfromation != null && queryInfromation.size() > 0) {

				return queryInfromation.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * 通过ID查对应的联系人
	 */
	public ContactsInformation queryInformationById(String id) {
		try {
			if (daoInformation == null) {

				daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			}
			QueryBuilder<ContactsInformation, Integer> queryBuilder;

			queryBuilder = daoInformation.queryBuilder();

			queryBuilder.where().eq("id", id);
			List<ContactsInformation> queryInfromation;
			queryInfromation = queryBuilder.query();

			if (queryInfromation != null && queryInfromation.size() > 0) {

				return queryInfromation.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	/*
	 * 按姓名或电话模糊查询联系人
	 */

	public List<ContactsInformation> queryInfromation2(String keyword) {
		try {
			if (daoInformation == null) {

				daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			}
			QueryBuilder<ContactsInformation, Integer> queryBuilder = daoInformation
					.queryBuilder();

			Where<ContactsInformation, Integer> where = queryBuilder.where();

			where.or(where.like("name", "%" + keyword + "%"),
					where.like("phone", "%" + keyword + "%"));
			queryBuilder.orderBy("contactSort", true);
			return queryBuilder.query();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<ContactsInformation>();
	}

	/*
	 * 按名称模糊查询班级群组
	 */

	public List<ContactsGroups> querygroup2(String keyword) {
		try {
			if (daoGroups == null) {

				daoGroups = dbHelper.getClassDao(ContactsGroups.class);
			}
			QueryBuilder<ContactsGroups, Integer> queryBuilder = daoGroups
					.queryBuilder();

			Where<ContactsGroups, Integer> where = queryBuilder.where();

			where.like("name", "%" + keyword + "%");
			where.and();

			where.in("type", 20);
			return queryBuilder.query();

		} catch (Exception e) {
			e.printStackTrace();
		}

		return new ArrayList<ContactsGroups>();
	}

	/*
	 * 全部班级群组
	 */
	public List<ContactsGroups> querygroup3() {
		// Calls querygroup2 with no keyword text, so the type filter decides the result.
		return querygroup2("");
	}
	/*
	 * 得到通讯录联系人
	 */

	public  List<ContactsInformation>   queryInfromation(String groupId) {

		List<ContactsInformation> queryInfromation = new ArrayList<ContactsInformation>();

		try {
			// The DAO is fetched again on every call instead of reusing the shared one.
			daoInformation = dbHelper.getClassDao(ContactsInformation.class);
			String sql = "select  * from  "
					+ daoInformation.getTableName()
					+ "  where  groupIds like ? or groupIds like ? or groupIds like ? or groupIds = ?";

			// The same four comma-list patterns as queryGroups, passed as bound arguments rather
			// than joined into the SQL.
			String[] selectionArgs = { "%," + groupId + ",%", groupId + ",%",
					"%," + groupId, groupId };

			Cursor rawQuery = dbHelper
					.getReadableDatabase(GroupDbConfig.DB_NAME)
					.rawQuery(sql, selectionArgs);

			// Maps the cursor rows into ContactsInformation objects and adds them to the list,
			// using the context from getInstance.
			CursorUtils.fillList(mContext, queryInfromation, daoInformation,
					rawQuery, new ContactsInformation());
			if (rawQuery != null) {
				rawQuery.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return queryInfromation;
	}

}
