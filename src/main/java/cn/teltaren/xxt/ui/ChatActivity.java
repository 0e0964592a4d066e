/*
 * Copies the old launch extras into the keys the parent reads, then runs the parent's onCreate on
 * the same intent.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;

/**
 * 聊天（旧版界面的入口）：旧界面以 "personContacts"（单聊的联系人）或 "groups"（群聊的群组）打开，
 * 由 {@link NewsChatActivity1} 以它读的 extras 聊天。
 */
public class ChatActivity extends NewsChatActivity1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.hasExtra("personContacts")) {
			intent.putExtra("from_type", 300);
			intent.putExtra("ContactsInformation", intent.getSerializableExtra("personContacts"));
		}
		if (intent.hasExtra("groups")) {
			intent.putExtra("contactsGroups", intent.getSerializableExtra("groups"));
		}
		// Called last, so the parent already sees the copied extras.
		super.onCreate(savedInstanceState);
	}
}
