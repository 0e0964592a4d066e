/*
 * Callback through which ApiRequestManager.fetchContacts hands back the parsed address book, with
 * the command string passed as the tag.
 */
package cn.teltaren.xxt.api.callback;

import cn.teltaren.xxt.bean.ContactsBean;

/**
 * 通讯录（10021，不压缩的应答）的回调：errorCode 0 成功、1 失败（contacts 为 null）。
 */
public interface ContactsCallBack {

	void onContactsResult(String tag, ContactsBean contacts, int errorCode);
}
