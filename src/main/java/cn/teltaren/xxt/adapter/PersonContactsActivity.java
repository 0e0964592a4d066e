/*
 * Shows a sorted contact list. onCreate hides the window title, fills contacts with fixed sample
 * entries via initContacts and titles the screen from the "index" intent extra. It then passes
 * contacts and indexLetters to a ContactAdapter set on the list view. Each contact's index is the
 * first character of CharacterParser.getSelling(name), and the list is sorted on that string
 * before the adapter sees it. initContacts must run before the adapter is built, because it
 * assigns a new list to contacts rather than filling the existing one.
 */
package cn.teltaren.xxt.adapter;

import cn.teltaren.xxt.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.bean.Contact;
import cn.teltaren.xxt.view.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 * 联系人列表
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class PersonContactsActivity extends Activity {

	private List<Contact> contacts = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private ListView listView;

	/**
	 * Passed to ContactAdapter together with the contacts: "#" first, then capital letters.
	 */
	private String[] indexLetters = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "U", "V", "W",
			"X", "Y", "Z"

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.person_contacts_activity);
		initContacts();
		TextView title = (TextView) this
				.findViewById(R.id.personTitle);
		// The starting intent must carry extras, or getExtras() returns null here. An index of 1
		// titles the screen 老 师; any other value, including a missing key (read as 0), gives 家 长.
		if (getIntent().getExtras().getInt("index") == 1) {
			title.setText("老 师");
		} else {
			title.setText("家 长");
		}
		adapter = new ContactAdapter(this, contacts, indexLetters);
		listView = (ListView) this
				.findViewById(R.id.contacts_list_view);
		listView.setAdapter(adapter);
	}

	
	@SuppressWarnings("unchecked")
	public void initContacts() {

		// A fresh list replaces the field's initial one. onCreate reads the field only after this
		// method returns.
		contacts = new ArrayList<Contact>();

		Contact n2 = new Contact();
		n2.name = "alice";
		n2.phoneNumber = "13000000000";
		// The index is the first character of getSelling(name). Only n3 upper-cases it, so every
		// other index keeps whatever case getSelling returns.
		n2.index =String.valueOf(CharacterParser.getInstance().getSelling(n2.name).charAt(0));
		contacts.add(n2);

		Contact n3 = new Contact();
		n3.name = "android";
		n3.phoneNumber = "13000000001";
		n3.index = String.valueOf(CharacterParser.getInstance().getSelling(n3.name)
				.charAt(0)).toUpperCase();;
		contacts.add(n3);
		LogUtil.showLog("PersonContactsActivity","n2.index"+n3.index);

		Contact n4 = new Contact();
		n4.name = "123";
		n4.phoneNumber = "13000000001";
		n4.index = String.valueOf(CharacterParser.getInstance().getSelling(n4.name)
				.charAt(0));
		contacts.add(n4);
		LogUtil.showLog("PersonContactsActivity","n2.index"+n4.index);

		Contact n5 = new Contact();
		n5.name = "王强";
		n5.phoneNumber = "021-00000000";
		n5.index = String.valueOf(CharacterParser.getInstance().getSelling(n5.name)
				.charAt(0));
		contacts.add(n5);

		Contact n6 = new Contact();
		n6.name = "刘敏";
		n6.phoneNumber = "010-00000000";
		n6.index = String.valueOf(CharacterParser.getInstance().getSelling(n6.name)
				.charAt(0));
		contacts.add(n6);

		Contact n7 = new Contact();
		n7.name = "bruth";
		n7.phoneNumber = "010-00000000";
		n7.index = String.valueOf(CharacterParser.getInstance().getSelling(n7.name)
				.charAt(0));
		contacts.add(n7);
		
		Contact n8 = new Contact();
		n8.name = "陈文明";
		n8.phoneNumber = "010-00000000";
		n8.index = String.valueOf(CharacterParser.getInstance().getSelling(n8.name)
				.charAt(0));
		contacts.add(n8);
		
		Contact n9 = new Contact();
		n9.name = "啊5667";
		n9.phoneNumber = "13000000000";
		n9.index = String.valueOf(CharacterParser.getInstance().getSelling(n9.name)
				.charAt(0));
		contacts.add(n9);
		
		Contact n10 = new Contact();
		n10.name = "mary";
		n10.phoneNumber = "010-00000000";
		n10.index = String.valueOf(CharacterParser.getInstance().getSelling(n10.name)
				.charAt(0));
		contacts.add(n10);
		
		Contact n11 = new Contact();
		n11.name = "w123";
		n11.phoneNumber = "010-00000000";
		n11.index = String.valueOf(CharacterParser.getInstance().getSelling(n11.name)
				.charAt(0));
		contacts.add(n11);
		
		Contact n12 = new Contact();
		n12.name = "李勇";
		n12.phoneNumber = "010-00000000";
		n12.index = String.valueOf(CharacterParser.getInstance().getSelling(n12.name)
				.charAt(0));
		contacts.add(n12);
		
		Contact n13 = new Contact();
		n13.name = "娜娜";
		n13.phoneNumber = "010-00000000";
		n13.index = String.valueOf(CharacterParser.getInstance().getSelling(n13.name)
				.charAt(0));
		contacts.add(n13);
		
		Contact n14 = new Contact();
		n14.name = "筱筱";
		n14.phoneNumber = "010-00000000";
		n14.index = String.valueOf(CharacterParser.getInstance().getSelling(n14.name)
				.charAt(0));
		contacts.add(n14);
		
		// String.compareTo orders indexes by UTF-16 code unit: digits come before uppercase
		// letters, which come before lowercase ones, so "A" (65) precedes "a" (97).
		// Collections.sort is stable, so contacts with equal indexes keep their insertion order.
		ContactComparator contactComparator = new ContactComparator();
		Collections.sort(contacts, contactComparator);
	}

	/**
	 * A raw Comparator, which is why initContacts carries the unchecked suppression. compare casts
	 * both arguments to Contact.
	 */
	public class ContactComparator implements Comparator {

		@Override
		public int compare(Object lhs, Object rhs) {
			return compareContacts((Contact) lhs, (Contact) rhs);
		}

		public int compareContacts(Contact p1, Contact p2) {
			// Collapses compareTo's result to -1, 0 or 1; for example, "b" against "m" gives a
			// negative difference and so -1.
			return p1.index.compareTo(p2.index) > 0 ? 1 : p1.index
					.compareTo(p2.index) < 0 ? -1 : 0;
		}

	}

}
