package cn.teltaren.xxt.cache;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.config.ShareData;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用运行时共用的数据：包名等配置取自 {@link ShareData} 读到的配置文件。
 */
public class ContactsCache {

	private static ContactsCache instance;

	public static synchronized ContactsCache getInstance() {
		if (instance == null) {
			instance = new ContactsCache();
		}
		return instance;
	}

	/** 应用配置（包名等） */
	public ConfigRead getAppInfo() {
		return ShareData.getInstance().getConfigRead();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getUser() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getUserInfo() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getConfig() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getPackageConfig() {
		return getAppInfo();
	}

	/** 通讯录选人页勾选的群组（其中勾选的联系人 isCheck），供发起页读取；选人结果存于 {@link ShareData} */
	public List<ContactsGroups> getCheckedGroups() {
		return ShareData.getInstance().getCheckedContactsGroups();
	}

	public void setCheckedGroups(List<ContactsGroups> checkedGroups) {
		ShareData.getInstance().setCheckedContactsGroups(checkedGroups);
	}

	/** 选人页选中的全部联系人（合为一组） */
	public ContactsGroups getCheckedGroup() {
		return ShareData.getInstance().getContactsGroups();
	}

	public void setCheckedGroup(ContactsGroups group) {
		ShareData.getInstance().setContactsGroups(group);
	}

	public void setCheckedCount(int count) {
		ShareData.getInstance().setCheckedContactsCount(count);
	}

	/** 整组勾选的群组 id */
	private List<String> checkedGroupIds = new ArrayList<String>();

	public List<String> getCheckedGroupIds() {
		return checkedGroupIds;
	}

	public void setCheckedGroupIds(List<String> checkedGroupIds) {
		this.checkedGroupIds = checkedGroupIds;
	}

	/** 拨号页的联系人：选中的那一组 */
	public List<ContactsGroups> getGroups() {
		List<ContactsGroups> groups = new ArrayList<ContactsGroups>();
		if (getCheckedGroup() != null) {
			groups.add(getCheckedGroup());
		}
		return groups;
	}

	/** 同 {@link #getGroups()} */
	public List<ContactsGroups> getContactsGroups() {
		return getGroups();
	}

	/** 清空选人结果 */
	public void clear() {
		ShareData.getInstance().cleanGroup();
		ShareData.getInstance().setCheckedContactsCount(0);
		checkedGroupIds.clear();
	}
}
