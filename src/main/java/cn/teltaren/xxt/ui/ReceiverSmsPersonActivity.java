/*
 * Shows the recipients of a message in a grid. It reads semicolon-separated ids from the
 * "receiverId" extra, looks each one up through ContactsDBHelper and feeds the contacts it finds
 * to a ContactsInfoAdapter. loadContacts must run before initViews, which attaches the adapter,
 * and bindBackClick must run after initViews, which assigns backButton. onStop clears
 * ContactsCache.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;

import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.adapter.ContactsInfoAdapter;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能说明：收件人界面
 * 
 */
public class ReceiverSmsPersonActivity extends XXTBaseActivity implements OnClickListener {
	private GridView gridView;
	ContactsInfoAdapter adapter;
	/**
	 * Filled only by loadContacts; ids without a matching contact are left out.
	 */
	List<ContactsInformation> contacts = new ArrayList<ContactsInformation>();

	/**
	 * 返回按钮
	 */
	private ImageView backButton;
	/**
	 * 上个界面传递数据
	 */
	private String receiverIds;
	private String[] receiverIdArray;
	private Context context;
	private ContactsDBHelper contactsDb;
	private ContactsGroups contactsGroups;
	List<GroupUser> groupUsers;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.receiversmsperson_activity);
		// 取联系人列表
		loadContacts();
		// 初始化控件
		initViews();
		// 绑定返回按钮监听事件
		bindBackClick();
	}

	/**
	 * 绑定返回按钮监听事件
	 */
	private void bindBackClick() {
		backButton.setOnClickListener(this);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.btn_back);
		gridView = (GridView) findViewById(R.id.gridview);
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.VISIBLE);

		// The long-click listener is set on the GridView itself, not on its items.
		gridView.setOnLongClickListener(new ContactLongClickListener(this));
	}

	/**
	 * 加载联系人
	 */
	private void loadContacts() {
		// The "receiverId" extra is required; without it, split throws NullPointerException.
		receiverIds = getIntent().getStringExtra("receiverId");

		// For example, "12;34" gives two lookups, and "12;34;" also gives two because split drops
		// trailing empty strings.
		receiverIdArray = receiverIds.split(";");
		context = this;
		try {
			// If getInstance throws, contactsDb stays null, the loop is skipped and the grid shows
			// no contacts.
			contactsDb = ContactsDBHelper.getInstance(context);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (contactsDb != null) {
			for (int i = 0, j = receiverIdArray.length; i < j; i++) {
				LogUtil.showLog("ReceiverSmsPersonActivity", "kkddd" + receiverIdArray[i]);
				ContactsInformation ci = contactsDb.queryInformationById(receiverIdArray[i]);
				// An unknown id is skipped without notice, and a repeated id adds the same contact
				// twice.
				if (ci != null) {
					contacts.add(ci);

				}
			}

		}

		// The adapter is built even when the list is empty, so initViews always has one to attach.
		adapter = new ContactsInfoAdapter(context);
		adapter.setContacts(contacts);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The shared contacts cache is emptied each time this screen stops, including when the app
		// goes to the background.
		ContactsCache.getInstance().clear();
	}
}
