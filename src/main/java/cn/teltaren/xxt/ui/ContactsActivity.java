/*
 * Shows a grouped contact book in an expandable list, where the user can browse, search, call
 * contacts or pick them for the screen that opened it. On create it reads the stored ContactsBean
 * from ContactsDao. If that bean has both contacts and groups, the list is built from it;
 * otherwise the book is requested from the server. Both paths end in onContactsLoaded, which fills
 * groupList according to the intent extras and sends message 1 to ContactsHandler, which binds the
 * adapter. Picks live in paired lists (checkedContacts with checkedContactIds, checkedGroupIds
 * with checkedGroups), which toggleContact, toggleGroup and the select-all runnables keep in step
 * and refreshCheckedView displays. Each pause runs back(), which publishes the picks to the shared
 * ContactsCache for the caller, or clears the cache when nothing is picked.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.ssp.util.LogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.adapter.GroupContactsAdapter;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.adapter.ContactSearchAdapter;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.OnlineStatusBean;
import cn.teltaren.xxt.bean.OnlineStatusList;
import cn.teltaren.xxt.bean.ShareBean;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.view.CallCtdPopuWindow;
import cn.teltaren.xxt.view.CharacterParser;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactsActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback, ResultZipCallback,
		ContactsCallBack {

	/**
	 * Chunk size, in bytes, of each read while onGetResultZip gunzips the server reply.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Holds the click-to-dial popup built by showCtdPopup.
	 */
	PopupWindow callPopup;
	/**
	 * Sum of the contact counts of every shown group, recomputed by ContactsHandler on each bind;
	 * refreshCheckedView ticks the check-all box only when the picked count equals it. Example:
	 * groups of 3 and 4 give 7, so the box is ticked only at 7 picks.
	 */
	private int totalCount = 0;

	AnimatedExpandableListView expandableListView;
	ArrayList<ContactsGroups> groupList;
	GroupContactsAdapter contactsAdapter;
	List<ContactsInformation> tempList = null;
	/**
	 * Rebuilt on every text change by SearchTextWatcher and handed to searchAdapter;
	 * SearchItemClickListener indexes into it by row position, so it must match what the search
	 * list shows.
	 */
	private List<ContactsInformation> searchResultList;
	private ListView searchListView;
	ContactSearchAdapter searchAdapter;

	private int userId;
	List<String> checkedGroupIds;
	private List<ContactsGroups> checkedGroups;
	/**
	 * Holds String.valueOf(getId()) of each picked contact, kept in step with checkedContacts.
	 * Lookups go by id because the stored object for a contact can be another instance than the
	 * tapped one.
	 */
	List<String> checkedContactIds;
	private static CharacterParser characterParser;
	SearchEditText searchEdit;
	ImageButton backButton, cancelButton;
	Button finishButton;
	private TextView titleText;
	TextView checkedCountText;

	RelativeLayout selectedBar;
	LinearLayout searchLayout, contactsLayout;

	/**
	 * Set once a group creation (cmd 10022) succeeds and the contact book is requested again; the
	 * next contacts reply then closes the progress dialog and finishes instead of rebuilding the
	 * list.
	 */
	private boolean waitingCreateGroup = false;
	ContactsBean contactsBean;
	Context context;
	/**
	 * Comes from the "isaddgroup" extra. "2" and "3" hide groups of type 1 and use
	 * queryGroupContactsForAddGroup; "0" and "2" drop contacts whose xxtEnable is 0 while picking;
	 * "1" shows the group chat button; "3" blocks finishing while a contact of type 1 is picked.
	 */
	String addGroupType;
	/**
	 * Comes from the "groupType" extra. 0 shows all groups; above 0 shows only groups of that type
	 * and takes a single tapped contact.
	 */
	int groupType;
	/**
	 * Above 0 means picking mode. initViews sets it to 0, and onContactsLoaded reads it from the
	 * extras only when groupType is 0.
	 */
	int formIdentify;
	List<ContactsInformation> checkedContacts;
	private ContactsGroups selectedGroup;
	private List<ContactsInformation> groupMembers;
	String groupName = "";
	Handler handler;
	Dialog dialog;
	ContactsInformation currentContact;
	CheckBox checkAllBox;
	boolean allChecked = false;
	
	/**
	 * Comes from the "istongzhi" extra. When it is "1", finishing needs at least one pick and at
	 * most 300.
	 */
	String notifyFlag= "0";

	/**
	 * The order matters: the handler must exist before initViews, which hands it to the search
	 * adapter, and initViews sets context before loadContacts passes it to ContactsDao.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_activity);
		characterParser = CharacterParser.getInstance();
		handler = new ContactsHandler(this);
		initViews();
		loadContacts();
	}

	/**
	 * Opens BrowserActivity in a new task, with the url, a type of 1 and the title carried in the
	 * "id" extra.
	 */
	protected void openUrl(String url, String title) {
		Intent intent = new Intent(this, BrowserActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("type", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("id", title);
		startActivity(intent);
	}

	/**
	 * Starts each load with fresh, empty pick lists. userId comes from the base class's role and
	 * is needed by requestContacts and by the save in onGetResultZip.
	 */
	private void loadContacts() {
		try {
			checkedContacts = new ArrayList<ContactsInformation>();
			checkedContactIds = new ArrayList<String>();
			checkedGroupIds = new ArrayList<String>();
			checkedGroups = new ArrayList<ContactsGroups>();
			this.contactsBean = ContactsDao.getInstance(context).queryContactsBean();
			this.userId = role.getUserId();
			if (this.contactsBean != null && this.contactsBean.getContacts() != null
					&& this.contactsBean.getGroups() != null) {
				// The thread does no loading itself: it hands onContactsLoaded to the UI thread,
				// so the group queries also run there.
				Thread thread = new Thread(new ContactsLoadRunnable(ContactsActivity.this));
				thread.start();
			} else {
				requestContacts();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Command "10021" fetches the contact book. The "cn.teltaren.xxt.guangdong" package gets the
	 * unzipped result through onContactsResult. Every other package gets the gzipped result
	 * through onGetResultZip.
	 */
	private void requestContacts() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("cmd", "10021");
		params.put("type", "1");

		if (pkName.equals("cn.teltaren.xxt.guangdong")) {
			ApiRequestManager.getInstance((Context) this).fetchContacts((Map) params, userId, context, (ContactsCallBack) this);
		} else if (pkName.equals("cn.teltaren.xxt")) {
			ApiRequestManager.getInstance((Context) this).fetchContactsZip((Map) params, userId, context, (ResultZipCallback) this);
		} else {
			ApiRequestManager.getInstance((Context) this).fetchContactsZip((Map) params, userId, context, (ResultZipCallback) this);
		}
	}

	/**
	 * Wraps the picked contacts in an unsaved ContactsGroups and stores it in the cache, together
	 * with the group ids, the groups and the count. Because onPause calls this method, it runs
	 * whenever the screen is left, and after exitWithoutSaving it finds empty lists and clears the
	 * cache.
	 */
	private void back() {
		
		if (this.checkedContacts != null && this.checkedContacts.size() > 0) {
			ContactsGroups g = new ContactsGroups();
			g.setContactsGroupsList(this.checkedContacts);
			ContactsCache.getInstance().setCheckedGroup(g);
			ContactsCache.getInstance().setCheckedGroupIds(this.checkedGroupIds);
			ContactsCache.getInstance().setCheckedGroups(this.checkedGroups);
			ContactsCache.getInstance().setCheckedCount(this.checkedContacts.size());
		} else {
			ContactsCache.getInstance().clear();
		}
		GlobalState.contactsPickMode = -1;
	}

	@Override
	protected void onPause() {
		super.onPause();
		back();
	}

	/**
	 * formIdentify is still 0 here, so the search adapter is always built with 0, whatever the
	 * extras later set. The progress dialog opened here is closed by ContactsHandler or by
	 * onGetResult.
	 */
	private void initViews() {
		context = this;
		formIdentify=0;
		DialogUtil.showProgressDialog(context, "正在加载通讯录...");
		backButton = (ImageButton) this.findViewById(R.id.back);
		backButton.setOnClickListener(this);
		titleText = (TextView) this.findViewById(R.id.contacts_name);
		cancelButton = (ImageButton) this.findViewById(R.id.title_cancel_view);
		cancelButton.setOnClickListener(this);
		finishButton = (Button) this.findViewById(R.id.title_finish_view);
		finishButton.setOnClickListener(this);

		selectedBar = (RelativeLayout) this.findViewById(R.id.add_horizon_layout);
		searchListView = (ListView) this.findViewById(R.id.search_listview);
		searchAdapter = new ContactSearchAdapter(this, this.formIdentify, this.handler);
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(new SearchItemClickListener(this));
		searchLayout = (LinearLayout) this.findViewById(R.id.search_layout);
		contactsLayout = (LinearLayout) this.findViewById(R.id.contacts_layout);

		searchEdit = (SearchEditText) this.findViewById(R.id.contacts_search_edit);
		InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		searchEdit.addTextChangedListener(new SearchTextWatcher(ContactsActivity.this));
		groupList = new ArrayList<ContactsGroups>();
		tempList = new ArrayList<ContactsInformation>();
		checkedCountText = (TextView) findViewById(R.id.check_contacts_countTv);
		expandableListView = (AnimatedExpandableListView) this.findViewById(R.id.contacts_expandaList_view);
		expandableListView.setOnGroupClickListener(new GroupClickListener(ContactsActivity.this));
		expandableListView.setOnGroupExpandListener(new GroupExpandListener(ContactsActivity.this));
		expandableListView.setOnChildClickListener(new ChildClickListener(ContactsActivity.this));

	}

	/**
	 * Back acts like the cancel button and drops all picks.
	 */
	@Override
	public void onBackPressed() {
		exitWithoutSaving();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View view) {
		// On the check-all box, clearing empties the picked contacts at once and leaves resetting
		// the flags and group lists to ClearAllRunnable; selecting posts SelectAllRunnable, which
		// ticks each unticked group.
		int Id = view.getId();
		if (Id == R.id.check_all_check) {
			if (allChecked) {
				allChecked = false;
				checkedContacts.clear();
				checkedContactIds.clear();
				handler.post(new ClearAllRunnable(this));
			} else {
				allChecked = true;
				handler.post(new SelectAllRunnable(this));
			}
		} else if (Id == R.id.back) {
			GlobalState.contactsPickMode = -1;
			finish();
		} else if (Id == R.id.group_chat_btn) {
			// the new group's name, then initFromExtras creates it with the picked members
			showSetGroupNameDialog();
		} else if (Id == R.id.contacts_refresh) {
			// The list is emptied at once; the server reply refills it through onContactsLoaded.
			groupList.clear();
			requestContacts();
		} else if (Id == R.id.title_finish_view) {
			// In notify mode, 301 picks give a toast and the screen stays open; zero picks do
			// nothing. With addGroupType "3", any picked contact of type 1 also keeps the screen
			// open.
			if(notifyFlag!=null && notifyFlag.equals("1")){
				if(getCheckedCount()>300){
					Toast.makeText(context, "单选人数超过可选范围", Toast.LENGTH_LONG).show();
				}else{
					setResult(RESULT_OK, null);						
					if (checkedContacts != null && checkedContacts.size() > 0) {
						if(addGroupType.equals("3")) {
							boolean isTeacherFlag = false;
							for(int i=0;i<checkedContacts.size();i++) {
								if(checkedContacts.get(i).getType() == 1) {
									isTeacherFlag = true;
									break;
								}
							}
							if(isTeacherFlag){
								Toast.makeText(context, "老师不能给老师拨打CTD电话，请重新选择!", Toast.LENGTH_LONG).show();
							} else {
								back();
								finish();
							}
						} else {
							back();
							finish();
						}
					}
				}
			}else{
				// Outside notify mode, the screen returns OK with whatever is picked, even
				// nothing.
				setResult(RESULT_OK, null);
				back();
				finish();					
			}
		} else if (Id == R.id.title_cancel_view) {
			exitWithoutSaving();
		}
	}
	/**
	 * Returns 0 while the list is null.
	 */
	private int getCheckedCount() {
		int count = 0;
		if (checkedContacts != null) {
			count = checkedContacts.size();
		}
		return count;
	}

	/**
	 * The lists are cleared before finish so that onPause's back() finds no picks and clears the
	 * cache as well.
	 */
	private void exitWithoutSaving() {
		checkedContactIds.clear();
		checkedContacts.clear();
		ContactsCache.getInstance().clear();
		finish();
	}

	/**
	 * Runs after the group-name dialog is confirmed. With isaddgroup "1", back() first publishes
	 * the picks, which are then read back as the new group's members. If nothing is picked, back()
	 * has cleared the cache, the group is null and no request is sent. Any other extras return OK
	 * and finish.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	final void initFromExtras() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getString("isaddgroup").equals("1")) {
				back();
				this.selectedGroup = ContactsCache.getInstance().getCheckedGroup();
				if (selectedGroup != null) {
					this.groupMembers = selectedGroup.getContactsGroupsList();
					StringBuffer sb = new StringBuffer();
					for (ContactsInformation i : this.groupMembers) {
						sb.append(i.getName() + "、");

					}

					sb.append(role.getUsername());

					// The reply comes to onGetResult as cmd 10022.
					ApiRequestManager.getInstance((Context) this).createGroup(groupName, this.groupMembers, this);
				}
			} else {
				setResult(RESULT_OK, null);
				back();
				finish();
			}
		} else {
			setResult(RESULT_OK, null);
			back();
			finish();
		}
	}

	/**
	 * This is the unzipped counterpart of onGetResultZip and branches the same way after the data
	 * arrives.
	 */
	@Override
	public void onContactsResult(String tag, ContactsBean contacts, int errorCode) {
		if (waitingCreateGroup) {
			waitingCreateGroup = false;
			DialogUtil.closeProgressDialog();
			finish();
		} else {
			onContactsLoaded(contacts);
		}

	}

	/**
	 * Flips the contact's check. On unchecking, it first swaps in the stored instance with the
	 * same id so that remove finds it. It then recounts the picks that belong to this group.
	 * Example: in a group of 3 with 2 picked, picking the third makes checkSize 3, equal to size,
	 * so the group is ticked and its id added.
	 */
	public void toggleContact(ContactsGroups group, ContactsInformation contact) {
		String id = String.valueOf(contact.getId());
		if (contact.isCheck()) {
			contact.setCheck(false);
			if (checkedContactIds.contains(id)) {
				for (ContactsInformation con : checkedContacts) {
					String id1 = String.valueOf(con.getId());
					if (id.equals(id1)) {
						contact = con;
						break;
					}
				}
			}
			checkedContacts.remove(contact);
			checkedContactIds.remove(id);
		} else {
			checkedContacts.add(contact);
			checkedContactIds.add(id);
			contact.setCheck(true);
		}
		int size = group.getContactsGroupsList().size();
		int checkSize = 0;
		for (ContactsInformation con : checkedContacts) {
			if (group.getContactsGroupsList().contains(con)) {
				checkSize++;
			}
		}
		if (size == checkSize) {
			group.setCheckGroup(true);
			if (!checkedGroupIds.contains(group.getId())) {
				checkedGroupIds.add(group.getId());
			}
		} else {
			checkedGroupIds.remove(group.getId());
			group.setCheckGroup(false);
		}
		refreshCheckedView();
	}

	/**
	 * Needs checkAllBox and contactsAdapter, which ContactsHandler sets on message 1, so it can
	 * only run after the first bind. The bar shows "已选择（n）人" with the picked count.
	 */
	final void refreshCheckedView() {
		if (checkedContacts != null) {
			if (selectedBar.getVisibility() == View.GONE) {
				selectedBar.setVisibility(View.VISIBLE);
			}
			int checkAll = checkedContacts.size();
			if (totalCount == checkAll) {
				checkAllBox.setChecked(true);
			} else {
				checkAllBox.setChecked(false);
			}
			checkedCountText.setText("已选择（" + checkAll + "）人");
			contactsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Unticking a group unpicks every member, by id. Ticking adds the group once, compared by id,
	 * then for each member drops any stored instance with the same id and adds this group's
	 * object. Example: contact 5, already picked through group A, is replaced by group B's object
	 * when B is ticked, and the count stays the same.
	 */
	public void toggleGroup(ContactsGroups group) {
		List<ContactsInformation> contactsList = group.getContactsGroupsList();
		if (group.isCheckGroup()) {
			group.setCheckGroup(false);
			checkedGroupIds.remove(group.getId());
			checkedGroups.remove(group);
			for (ContactsInformation connact : contactsList) {
				connact.setCheck(false);
				String id1 = String.valueOf(connact.getId());
				if (checkedContactIds.contains(id1)) {
					for (ContactsInformation con2 : checkedContacts) {
						String id2 = String.valueOf(con2.getId());
						if (id1.equals(id2)) {
							connact = con2;
						}
					}
					checkedContacts.remove(connact);
					checkedContactIds.remove(id1);
				}
			}
		} else {
			boolean isContain = false;
			if (!checkedGroupIds.contains(group.getId())) {
				checkedGroupIds.add(group.getId());
			}
			for (int i = 0; i < checkedGroups.size(); i++) {
				if (checkedGroups.get(i).getId().equals(group.getId())) {
					isContain = true;
					break;
				}
			}
			if (!isContain) {
				checkedGroups.add(group);
			}
			group.setCheckGroup(true);
			for (ContactsInformation connact : contactsList) {
				connact.setCheck(true);
				String id1 = String.valueOf(connact.getId());
				if (checkedContactIds.contains(id1)) {
					for (ContactsInformation con2 : checkedContacts) {
						String id2 = String.valueOf(con2.getId());
						if (id1.equals(id2)) {
							connact = con2;
							break;
						}
					}
					checkedContacts.remove(connact);
					checkedContactIds.remove(id1);
				}
				if (!checkedContacts.contains(connact)) {
					checkedContacts.add(connact);
					checkedContactIds.add(id1);
				}
			}
		}
		refreshCheckedView();
	}

	/**
	 * First merges the contacts cached by an earlier visit into the pick lists, skipping ids
	 * already present. It then keeps only groups whose belong is not "0" and, for addGroupType "2"
	 * or "3", only groups not of type 1.
	 */
	private void loadGroupsFromBean(ContactsBean bean) {
		if (bean != null) {
			ContactsGroups checkedGroup = ContactsCache.getInstance().getCheckedGroup();
			if (checkedGroup != null) {
				for (ContactsInformation con : checkedGroup.getContactsGroupsList()) {
					if (!checkedContactIds.contains(String.valueOf(con.getId()))) {
						checkedContacts.add(con);
						checkedContactIds.add(String.valueOf(con.getId()));
					}
				}
			}

			List<ContactsGroups> groups = bean.getGroups();
			for (ContactsGroups group : groups) {
				if ("0".equals(group.getBelong())) {
					continue;
				} else if (addGroupType != null && (addGroupType.equals("2") || addGroupType.equals("3"))
						&& group.getType() == 1) {
					continue;
				}

				List<ContactsInformation> cs = null;
				if (group != null) {
					try {
						if (addGroupType != null && (addGroupType.equals("2") || addGroupType.equals("3"))) {
							cs = ContactsDao.getInstance(context).queryGroupContactsForAddGroup(group.getId());
						} else {
							cs = ContactsDao.getInstance(context).queryGroupContacts(group.getId());
						}
						if (cs != null && cs.size() > 0) {
							// The non-empty test runs before the xxtEnable filter, so a group
							// whose contacts are all removed is still added, with an empty list.
							if (formIdentify > 0) {
								for (Iterator<ContactsInformation> it = cs.iterator(); it.hasNext();) {
									ContactsInformation c = it.next();
									if (checkedContactIds.contains(String.valueOf(c.getId()))) {
										c.setCheck(true);
									}
									if (addGroupType != null && !"3".equals(addGroupType)) {
										if ("0".equals(addGroupType)
												|| "2".equals(addGroupType)) {
											if (c.getXxtEnable() == 0) {
												it.remove();
											}
										}
									}
								}
								// Replaces the list made in loadContacts with the cache's group
								// ids; groups listed there are shown ticked.
								checkedGroupIds = ContactsCache.getInstance().getCheckedGroupIds();
								if (checkedGroupIds != null && checkedGroupIds.size() > 0) {
									if (checkedGroupIds.contains(group.getId())) {
										if (checkedGroupIds.contains(group.getId())) {
											group.setCheckGroup(true);
										}
									}
								}
							}
							group.setContactsGroupsList(cs);
							groupList.add(group);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * Without extras, groupList is left as it is and only the bind message is sent.
	 */
	private void onContactsLoaded(ContactsBean contacts) {

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {

			groupList.clear();
			groupType = bundle.getInt("groupType", 0);
			addGroupType = bundle.getString("isaddgroup");
			
			notifyFlag=bundle.getString("istongzhi");
			
			if (groupType == 0) {
				formIdentify = bundle.getInt("formIdentify");
				loadGroupsFromBean(contacts);
				GlobalState.contactsPickMode = 1;
			} else if (groupType > 0) {
				checkedContactIds.clear();
				checkedContacts.clear();
				ContactsCache.getInstance().clear();
				ContactsCache.getInstance().setCheckedCount(1);
				GlobalState.contactsPickMode = -1;
				if (groupType == 1) {
					titleText.setText("老师");
				} else if (groupType == 2) {
					titleText.setText("家长");
				}

				try {
					groupList = (ArrayList<ContactsGroups>) ContactsDao.getInstance(context).queryGroupsByType(groupType);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
		// Sent on every path, so the list is rebound and the progress dialog is closed once the
		// data is ready.
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onGetResult(String serviceName, String cmd, JSONObject result, int ret) {
		DialogUtil.closeProgressDialog();
		switch (ret) {
		case 0:
			try {
				JSONObject jsonObject = result;
				int state = jsonObject.getInt("state");
				switch (state) {
				case 1:
					if ("10022".equals(cmd)) {
						DialogUtil.showProgressDialog(context, "正在创建群组...");
						waitingCreateGroup = true;
						requestContacts();
					} else if ("100211".equals(cmd)) {
						Toast.makeText(context, "短信邀请成功", Toast.LENGTH_LONG).show();
					} else if ("100720".equals(cmd)) {// 获取分享短信网址
						ShareBean shareBean = FastJsonUtil.parseObject(result.toString(), ShareBean.class);
						if (shareBean != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.putExtra("address", currentContact.getPhone());
							intent.putExtra("sms_body", shareBean.getContent() + "\n" + shareBean.getUrl());
							intent.setType("vnd.android-dir/mms-sms");
							startActivity(intent);
						}
					} else if ("100221".equals(cmd)) {
						String message = jsonObject.getString("msg");
						ToastUtil.showToast(context, message);
					} else if ("100222".equals(cmd)) {// 获取在线状态

						// Every status item is matched by user id against every contact in every
						// group, so a contact listed in several groups is updated in each.
						OnlineStatusList list = FastJsonUtil.parseObject(result.toString(), OnlineStatusList.class);

						List<OnlineStatusBean> items = list.getItems();
						if (items == null || items.size() == 0) {
							return;
						}

						for (ContactsGroups group : this.groupList) {
							List<ContactsInformation> contacts = group.getContactsGroupsList();
							if (group != null) {
								if (contacts != null) {
									for (ContactsInformation information : contacts) {
										for (OnlineStatusBean info : items) {
											if (info.getUserId() == information.getId()) {
												information.setOnlineStatus(info.getStatus());
											}
										}
									}
								}
							}
						}
						contactsAdapter.notifyDataSetChanged();
					}
					break;

				default:
					ToastUtil.showToast(context, cmd + " Error Code:" + state + " " + jsonObject.getString("msg"));
					break;
				}

			} catch (JSONException e) {
				e.printStackTrace();
				ToastUtil.showToast(context, R.string.toast_msg_get_fail);
			}
			break;

		default:
			ToastUtil.showToast(context, R.string.toast_request_fail);
			break;
		}

	}

	/**
	 * The content view is set after show(). The dialog field is shared with the group-name dialog,
	 * so the listeners dismiss whichever dialog was opened last.
	 */
	public void showCallDialog(ContactsInformation con) {
		dialog = new Dialog(this, R.style.theme_dialog_alert);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		dialog.setContentView(R.layout.dialog_call);
		LinearLayout ctdLayout = (LinearLayout) dialog.findViewById(R.id.ctd_layout);
		LinearLayout callLayout = (LinearLayout) dialog.findViewById(R.id.call_layout);

		ctdLayout.setOnClickListener(new CtdCallClickListener(this, con));
		callLayout.setOnClickListener(new PhoneCallClickListener(this, con));
	}

	private void showCtdPopup(ContactsInformation con) {
		callPopup = new CallCtdPopuWindow(this, con);
		callPopup.showAtLocation((View) this.findViewById(R.id.ll_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Confirming stores the trimmed name and calls initFromExtras; an empty name is refused with a
	 * toast.
	 */
	public void showSetGroupNameDialog() {
		final EditText namEdit;
		dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setTitle("设置群组名称");
		dialog.show();
		dialog.setContentView(R.layout.setgroupname_layout);
		namEdit = (EditText) dialog.findViewById(R.id.setgroupname_edit);
		Button cancel = (Button) dialog.findViewById(R.id.setgroupedit_cancel);
		Button ok = (Button) dialog.findViewById(R.id.setgroupedit_ok);
		cancel.setOnClickListener(new GroupNameCancelListener(this));
		ok.setOnClickListener(new GroupNameConfirmListener(this, namEdit));
	}

	@Override
	public void onGetResultZip(String tag, String json, byte[] result, int errorCode) {
		try {
			GZIPInputStream gzin = new GZIPInputStream(new ByteArrayInputStream(result));
			ByteArrayOutputStream bs = new ByteArrayOutputStream();
			byte[] buf = new byte[BUFFER_SIZE];
			for (int b; (b = gzin.read(buf, 0, BUFFER_SIZE)) != -1;) {
				bs.write(buf, 0, b);
			}
			byte[] zipResultByte = bs.toByteArray();
			bs.close();
			gzin.close();

			String resultZip = new String(zipResultByte);

			ContactsBean contactsBean = parseContactsBean(resultZip);
			if (contactsBean == null) {
				contactsBean = new ContactsBean();
				return;
			}

			try {
				contactsBean.setUserId(userId);
				int num = ContactsDao.getInstance(context).saveContactsBean(contactsBean);
				GlobalState.contactsLoadState = 1;
				if (num != 1) {
					if (waitingCreateGroup) {
						waitingCreateGroup = false;
						DialogUtil.closeProgressDialog();
						finish();
					} else {
						onContactsLoaded(contactsBean);
					}
				}
			} catch (SQLException e) {
				GlobalState.contactsLoadState = 3;
				Intent intent = new Intent();
				intent.setAction("cn.teltaren.xxt.guangdong.loadcontacts.error");
				sendBroadcast(intent);
				Toast.makeText(context, "加载通讯录失败，请重新刷新！", Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}

		} catch (Exception e) {
			GlobalState.contactsLoadState = 3;
			Intent intent = new Intent();
			intent.setAction("cn.teltaren.xxt.guangdong.loadcontacts.error");
			sendBroadcast(intent);
			Toast.makeText(context, "加载通讯录失败，请重新刷新！", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
	}

	/**
	 * Any parse failure yields null; the raw JSON is logged only after a successful parse.
	 */
	private static ContactsBean parseContactsBean(String jsonString) {
		ContactsBean contactsBean = null;
		try {
			contactsBean = FastJsonUtil.parseObject(jsonString, ContactsBean.class);
			LogUtil.showLog("ContactsActivity", "通讯录数据==" + jsonString);
		} catch (Exception e) {
			contactsBean = null;
		}
		return contactsBean;
	}

	/** what 1: the groups are ready; binds them to the list, with the check-all box and refresh button. */
	static class ContactsHandler extends Handler {
		private final ContactsActivity activity;

		ContactsHandler(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsActivity a = activity;
			// Messages that arrive after the activity starts finishing are ignored, so no views
			// are touched.
			if (msg.what != 1 || a.isFinishing()) {
				return;
			}
			DialogUtil.closeProgressDialog();
			a.checkAllBox = (CheckBox) a.findViewById(R.id.check_all_check);
			a.checkAllBox.setOnClickListener(a);
			a.findViewById(R.id.contacts_refresh).setOnClickListener(a);
			// 发起群聊: only while picking a new discussion group's members (isaddgroup 1)
			a.findViewById(R.id.group_chat_btn).setVisibility("1".equals(a.addGroupType) ? View.VISIBLE : View.GONE);
			a.findViewById(R.id.group_chat_btn).setOnClickListener(a);
			// Counted again on each bind, because a refresh or a different extra changes
			// groupList.
			a.totalCount = 0;
			for (ContactsGroups group : a.groupList) {
				a.totalCount += group.getContactsGroupsList().size();
			}
			a.contactsAdapter = new GroupContactsAdapter(a, a.formIdentify, this);
			a.contactsAdapter.setData(a.groupList);
			a.expandableListView.setAdapter(a.contactsAdapter);
			// The picked count and the check-all state are shown only in picking mode.
			if (a.formIdentify > 0) {
				a.refreshCheckedView();
			}
		}
	}

	/** Shows the stored contact book (the list is built on the main thread, where the views are). */
	static class ContactsLoadRunnable implements Runnable {
		private final ContactsActivity activity;

		ContactsLoadRunnable(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.onContactsLoaded(activity.contactsBean);
				}
			});
		}
	}

	/** Search: the contacts of the shown groups whose name or phone holds the text. */
	static class SearchTextWatcher implements android.text.TextWatcher {
		private final ContactsActivity activity;

		SearchTextWatcher(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
			ContactsActivity a = activity;
			// An empty or all-space text yields an empty result list and brings back the grouped
			// list. Matching is a case-sensitive substring test on name or phone. Example: typing
			// 138 lists every contact whose phone contains 138, each only once, even if it sits in
			// several groups.
			String text = s.toString().trim();
			boolean searching = text.length() > 0;
			a.searchResultList = new ArrayList<ContactsInformation>();
			for (ContactsGroups group : a.groupList) {
				for (ContactsInformation c : group.getContactsGroupsList()) {
					if (searching && !a.searchResultList.contains(c) && (c.getName() != null && c.getName().contains(text)
							|| c.getPhone() != null && c.getPhone().contains(text))) {
						a.searchResultList.add(c);
					}
				}
			}
			a.searchAdapter.setList(a.searchResultList);
			a.searchLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
			a.searchListView.setVisibility(searching ? View.VISIBLE : View.GONE);
			a.contactsLayout.setVisibility(searching ? View.GONE : View.VISIBLE);
			a.expandableListView.setVisibility(searching ? View.GONE : View.VISIBLE);
		}
	}

	/** A found contact is tapped as in its group. */
	static class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final ContactsActivity activity;

		SearchItemClickListener(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// The first group that holds the found contact receives the tap, so picks and the
			// group recount refer to that group.
			ContactsInformation contact = activity.searchResultList.get(position);
			for (ContactsGroups group : activity.groupList) {
				if (group.getContactsGroupsList().contains(contact)) {
					ChildClickListener.tap(activity, group, contact);
					return;
				}
			}
		}
	}

	/** A group row opens or closes it. */
	static class GroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
		GroupClickListener(ContactsActivity activity) {
		}

		@Override
		public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning false leaves expanding and collapsing to the list itself.
			return false;
		}
	}

	/** One group open at a time. */
	static class GroupExpandListener implements android.widget.ExpandableListView.OnGroupExpandListener {
		private final ContactsActivity activity;

		GroupExpandListener(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGroupExpand(int groupPosition) {
			// Collapses every other group whenever one opens.
			for (int i = 0; i < activity.groupList.size(); i++) {
				if (i != groupPosition) {
					activity.expandableListView.collapseGroup(i);
				}
			}
		}
	}

	/**
	 * A contact tapped: picking (formIdentify above 0) ticks it; a list of one type (groupType above 0)
	 * takes it and goes back; the contact book offers a call.
	 */
	static class ChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
		private final ContactsActivity activity;

		ChildClickListener(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// Returning true marks the click as handled.
			ContactsGroups group = activity.groupList.get(groupPosition);
			tap(activity, group, group.getContactsGroupsList().get(childPosition));
			return true;
		}

		static void tap(ContactsActivity a, ContactsGroups group, ContactsInformation contact) {
			if (a.formIdentify > 0) {
				a.toggleContact(group, contact);
			} else if (a.groupType > 0) {
				a.checkedContacts.clear();
				a.checkedContactIds.clear();
				a.toggleContact(group, contact);
				a.setResult(RESULT_OK, null);
				a.finish();
			} else {
				a.showCallDialog(contact);
			}
		}
	}

	static class ClearAllRunnable implements Runnable {
		private final ContactsActivity activity;

		ClearAllRunnable(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// onClick has already emptied the picked contacts and ids before posting this; here
			// the group flags, contact flags and group lists are reset.
			for (ContactsGroups group : activity.groupList) {
				group.setCheckGroup(false);
				for (ContactsInformation c : group.getContactsGroupsList()) {
					c.setCheck(false);
				}
			}
			activity.checkedGroupIds.clear();
			activity.checkedGroups.clear();
			activity.refreshCheckedView();
		}
	}

	static class SelectAllRunnable implements Runnable {
		private final ContactsActivity activity;

		SelectAllRunnable(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Groups already ticked are left alone, and each toggleGroup refreshes the view.
			for (ContactsGroups group : activity.groupList) {
				if (!group.isCheckGroup()) {
					activity.toggleGroup(group);
				}
			}
		}
	}

	/** Call dialog: a call placed by the server (click-to-dial). */
	static class CtdCallClickListener implements View.OnClickListener {
		private final ContactsActivity activity;
		private final ContactsInformation contact;

		CtdCallClickListener(ContactsActivity activity, ContactsInformation contact) {
			this.activity = activity;
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			// The call dialog is closed before the popup opens over the layout.
			activity.dialog.dismiss();
			activity.showCtdPopup(contact);
		}
	}

	/** Call dialog: the phone's dialer. */
	static class PhoneCallClickListener implements View.OnClickListener {
		private final ContactsActivity activity;
		private final ContactsInformation contact;

		PhoneCallClickListener(ContactsActivity activity, ContactsInformation contact) {
			this.activity = activity;
			this.contact = contact;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			activity.startActivity(new Intent(Intent.ACTION_DIAL, android.net.Uri.parse("tel:" + contact.getPhone())));
		}
	}

	static class GroupNameCancelListener implements View.OnClickListener {
		private final ContactsActivity activity;

		GroupNameCancelListener(ContactsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.dialog.dismiss();
		}
	}

	/** The new group's name: an empty one is refused, else the group is created with the picked members. */
	static class GroupNameConfirmListener implements View.OnClickListener {
		private final ContactsActivity activity;
		private final EditText nameEdit;

		GroupNameConfirmListener(ContactsActivity activity, EditText nameEdit) {
			this.activity = activity;
			this.nameEdit = nameEdit;
		}

		@Override
		public void onClick(View v) {
			String name = nameEdit.getText().toString().trim();
			if (name.length() == 0) {
				ToastUtil.showToast(activity, "群组名称不能为空");
				return;
			}
			// The name must be stored before initFromExtras, which sends it with createGroup.
			activity.groupName = name;
			activity.dialog.dismiss();
			activity.initFromExtras();
		}
	}
}
