/*
 * Lists ContactsInformation entries as plain TextViews built in code rather than inflated, each
 * showing name and phone.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.teltaren.xxt.bean.ContactsInformation;

import java.util.List;

/**
 * 点击拨号页的联系人列表：每行一个选中的联系人（姓名与号码）。
 */
public class CtdContactsAdapter extends BaseAdapter {

	private final Context context;
	private final List<ContactsInformation> contacts;

	public CtdContactsAdapter(Context context, View.OnClickListener listener, List<ContactsInformation> contacts) {
		this.context = context;
		this.contacts = contacts;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public ContactsInformation getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view comes from an earlier call here, so the cast holds. The fixed padding is
		// reapplied on every bind.
		TextView view = convertView == null ? new TextView(context) : (TextView) convertView;
		ContactsInformation contact = getItem(position);
		// Two spaces separate the parts, so name A and phone 1 show as "A  1". A null part shows
		// as the text null.
		view.setText(contact.getName() + "  " + contact.getPhone());
		view.setPadding(30, 30, 30, 30);
		return view;
	}
}
