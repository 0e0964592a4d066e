package cn.teltaren.xxt.cache;

import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.config.ConfigRead;
import cn.teltaren.xxt.config.ShareData;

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
	public ConfigRead getConfig() {
		return getAppInfo();
	}

	/** 同 {@link #getAppInfo()} */
	public ConfigRead getPackageConfig() {
		return getAppInfo();
	}

	/** 通讯录选人页勾选的群组（其中勾选的联系人 isCheck），供发起页读取 */
	private List<ContactsGroups> checkedGroups;

	public List<ContactsGroups> getCheckedGroups() {
		return checkedGroups;
	}

	public void setCheckedGroups(List<ContactsGroups> checkedGroups) {
		this.checkedGroups = checkedGroups;
	}
}
