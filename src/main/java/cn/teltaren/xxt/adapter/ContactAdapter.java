/*
 * Backs an indexed contact list. Rows come straight from the contacts list. The SectionIndexer
 * methods map between positions and the indexLetters array by comparing a letter, ignoring case,
 * with a contact's index field. The letters themselves are returned as the sections. Both lookups
 * are linear scans over the arrays as given.
 */
package cn.teltaren.xxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.teltaren.xxt.bean.Contact;

import java.util.List;

/**
 * 按索引字母排好的联系人列表：每行姓名和电话；索引字母作为分节，供字母条跳转。
 */
public class ContactAdapter extends BaseAdapter implements SectionIndexer {

	private final Context context;
	private final List<Contact> contacts;
	private final String[] indexLetters;

	public ContactAdapter(Context context, List<Contact> contacts, String[] indexLetters) {
		this.context = context;
		this.contacts = contacts;
		this.indexLetters = indexLetters;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		Contact contact = contacts.get(position);
		((TextView) convertView.findViewById(android.R.id.text1)).setText(contact.name);
		((TextView) convertView.findViewById(android.R.id.text2)).setText(contact.phoneNumber);
		return convertView;
	}

	@Override
	public Object[] getSections() {
		return indexLetters;
	}

	/** The first contact whose index is the section's letter, or -1. */
	@Override
	public int getPositionForSection(int section) {
		// An out-of-range section returns -1 before the array is read.
		if (section < 0 || section >= indexLetters.length) {
			return -1;
		}
		// The first match wins. Example: letters [A, B, C] and contacts indexed a, a, c. Section 0
		// gives 0, section 2 gives 2, and section 1 gives -1 because no contact has index B.
		for (int i = 0; i < contacts.size(); i++) {
			if (indexLetters[section].equalsIgnoreCase(contacts.get(i).index)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// A contact whose index matches no letter, including a null index, falls back to section
		// 0. A contact indexed c with letters [A, B, C] maps to 2.
		for (int i = 0; i < indexLetters.length; i++) {
			if (indexLetters[i].equalsIgnoreCase(contacts.get(position).index)) {
				return i;
			}
		}
		return 0;
	}
}
