/*
 * Lets the user pick notice receivers from the locally stored teacher and parent groups, restoring
 * any earlier choice from ShareData. Each member carries a check flag. After any change,
 * updateGroupState recomputes the group's checked count and all-checked flag, and updateCount
 * shows the total. Confirm copies every group with at least one checked member, and the total,
 * back into ShareData and returns RESULT_OK. Back finishes without touching ShareData.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.adapter.GroupContactsAdapterMsgnotify;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.config.ShareData;
import cn.teltaren.xxt.db.ContactsDBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 通知接收人选择：从本地通讯录的老师群组和家长群组中整组或逐人选择，
 * 确定后选择结果放入 ShareData（getCheckedContactsGroups），由发通知的页面读取。
 */
public class ContactsActivityMsgnotifyJX extends XXTBaseActivity implements View.OnClickListener,
		ExpandableListView.OnChildClickListener {

	private final List<ContactsGroups> groupList = new ArrayList<ContactsGroups>();
	private GroupContactsAdapterMsgnotify adapter;
	private TextView checkedCountText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contacts_activity_msgnotify_fj);
		((TextView) findViewById(R.id.contacts_name)).setText(R.string.msg_notify_chose_receiver);
		findViewById(R.id.contacts_chose_back).setOnClickListener(this);
		findViewById(R.id.contacts_chose_confirm).setOnClickListener(this);
		checkedCountText = (TextView) findViewById(R.id.check_contacts_countTv);
		try {
			ContactsDBHelper contactsDBHelper = ContactsDBHelper.getInstance(this);
			// Groups of kind 1 come first, then kind 2. A database error leaves the list partial
			// or empty, shows a toast, and the page still opens.
			groupList.addAll(contactsDBHelper.queryGroups(1));
			groupList.addAll(contactsDBHelper.queryGroups(2));
		} catch (SQLException e) {
			ToastUtil.showToastRes(this, R.string.msg_notify_get_contact_db_error);
			e.printStackTrace();
		}
		// Restoring runs before the adapter gets the list, so the first draw already shows the
		// earlier choice.
		restoreChecked(ShareData.getInstance().getCheckedContactsGroups());
		adapter = new GroupContactsAdapterMsgnotify(this, new Handler(), 1);
		adapter.setData(groupList);
		AnimatedExpandableListView listView = (AnimatedExpandableListView) findViewById(R.id.contacts_expandaList_view);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		updateCount();
	}

	/** Marks again what was chosen before (the same groups and members, by id). */
	private void restoreChecked(List<ContactsGroups> checked) {
		if (checked == null) {
			return;
		}
		// Groups are matched by id rather than by object, because groupList was just rebuilt from
		// the database.
		for (ContactsGroups old : checked) {
			for (ContactsGroups group : groupList) {
				if (!group.getId().equals(old.getId())) {
					continue;
				}
				for (ContactsInformation member : group.getContactsGroupsList()) {
					// If the old group was fully checked, every member is checked. Otherwise a
					// member is checked only if the old group had that id checked, so members new
					// to the group start unchecked.
					member.setCheck(old.isCheckGroup() || isChecked(old, member.getId()));
				}
				updateGroupState(group);
			}
		}
	}

	/**
	 * Returns false when the id is absent from the old group or is present but unchecked.
	 */
	private static boolean isChecked(ContactsGroups group, long id) {
		for (ContactsInformation member : group.getContactsGroupsList()) {
			if (member.getId() == id && member.isCheck()) {
				return true;
			}
		}
		return false;
	}

	/** The group's box: all its members chosen, or none. */
	public void updateCheckGroups(ContactsGroups group) {
		// The toggle follows the all-checked flag: a fully checked group is cleared, and a partly
		// checked or unchecked one becomes fully checked.
		boolean check = !group.isCheckGroup();
		for (ContactsInformation member : group.getContactsGroupsList()) {
			member.setCheck(check);
		}
		updateGroupState(group);
		adapter.notifyDataSetChanged();
		updateCount();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ContactsGroups group = adapter.getGroup(groupPosition);
		ContactsInformation member = adapter.getChild(groupPosition, childPosition);
		// Flips one member, then recomputes its group so the group's box follows.
		member.setCheck(!member.isCheck());
		updateGroupState(group);
		adapter.notifyDataSetChanged();
		updateCount();
		// Returning true marks the click as handled.
		return true;
	}

	private static void updateGroupState(ContactsGroups group) {
		int count = 0;
		for (ContactsInformation member : group.getContactsGroupsList()) {
			if (member.isCheck()) {
				count++;
			}
		}
		group.setCheckedContactsCount(count);
		// An empty group is never all-checked. For example, 3 of 3 checked sets the flag, while 2
		// of 3 leaves it unset with a count of 2.
		group.setCheckGroup(count > 0 && count == group.getContactsGroupsList().size());
	}

	private int checkedCount() {
		int count = 0;
		for (ContactsGroups group : groupList) {
			// Sums the stored per-group counts, so the total is right only after updateGroupState
			// has run for every changed group.
			count += group.getCheckedContactsCount();
		}
		return count;
	}

	private void updateCount() {
		checkedCountText.setText(getString(R.string.msg_notify_checked_count, checkedCount()));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.contacts_chose_confirm) {
			List<ContactsGroups> checked = new ArrayList<ContactsGroups>();
			for (ContactsGroups group : groupList) {
				// Partly checked groups are included, so readers must check each member's flag.
				if (group.getCheckedContactsCount() > 0) {
					checked.add(group);
				}
			}
			ShareData.getInstance().setCheckedContactsGroups(checked);
			ShareData.getInstance().setCheckedContactsCount(checkedCount());
			setResult(RESULT_OK);
		}
		// Any other click, such as back, finishes without setting a result.
		finish();
	}
}
