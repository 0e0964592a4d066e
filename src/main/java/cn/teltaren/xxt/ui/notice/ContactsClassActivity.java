/*
 * Lets the user pick school classes from a list, with select-all, a name search and a running
 * count, and passes the choice on through ContactsCache. On create it asks BusinessListApi for the
 * class list. onGetResult parses the reply into allClassList and sends message 1, on which
 * ContactsHandler builds the list adapter. Taps, search results and select-all all go through
 * toggleClassItem or CheckAllRunnable, which keep each ClassItem's check mark and
 * selectedClassList in step; refreshCheckedCount then updates the counter and the select-all box.
 * Whenever the activity pauses, back stores a non-empty selection in the cache or clears it.
 */
package cn.teltaren.xxt.ui.notice;

import cn.teltaren.xxt.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.DialogUtil;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.api.business.BusinessListApi;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ClassList;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.adapter.AnimatedExpandableListView;
import cn.teltaren.xxt.notice.adapter.ContactsExpandableAdapter;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.util.GlobalState;
import cn.teltaren.xxt.view.CharacterParser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ContactsClassActivity extends XXTBaseActivity implements
		OnClickListener, ResultCallback {

	private Context context;

	AnimatedExpandableListView contactsExpandList;
	/**
	 * Every class from the server reply. It stays null until onGetResult parses it, and most
	 * handlers do nothing while it is null.
	 */
	ClassList allClassList = null;
	/**
	 * True when every class is selected. refreshCheckedCount recomputes it by comparing counts,
	 * and the select-all box flips it.
	 */
	boolean isAllSelected = false;
	private AnimatedExpandableListView searchExpandList;

	// 搜索
	LinearLayout searchLayout;
	LinearLayout contactsLayout;
	ImageButton backButton;
	ImageButton cancelButton;
	private TextView titleText;
	Button finishButton;
	RelativeLayout addHorizonLayout;
	TextView selectedCountText;

	CheckBox selectAllBox;
	int groupType;
	/**
	 * Taken from the "formIdentify" extra, or 1 when there are no extras, and passed to each
	 * adapter.
	 */
	int formIdentify;

	private int selectionMode; // 设置选择模式

	private CharacterParser characterParser; // 汉字转化为拼音的类
	/**
	 * Set by the search watcher: isFiltering is true whenever the trimmed keyword is non-empty.
	 */
	private boolean isFiltering = false;
	private String searchKeyword = "";

	PopupWindow popupWindow;

	ContactsExpandableAdapter contactsAdapter;
	ContactsExpandableAdapter searchAdapter;

	/**
	 * Only loadContacts fills this, either by clearing it or from ContactsDao.
	 */
	ArrayList<ContactsGroups> groups;
	ContactsGroups currentGroup;
	int groupCount = 0;

	// 班级名称
	List<ClassItem> classItems = null;

	/**
	 * Classes chosen so far, holding the same ClassItem objects as allClassList. It is created on
	 * the first toggle or select-all.
	 */
	ClassList selectedClassList;

	SearchEditText searchEdit;
	Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉Activity的标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contacts_class_activity);
		// Built before initViews, because the search adapter created there takes this handler.
		handler = new ContactsHandler(this);
		initData();
		initViews();
	}

	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		if (bundle != null) {

			// getInt gives 0 for a missing key in a present bundle, so the default of 1 applies
			// only when there are no extras at all.
			formIdentify = bundle.getInt("formIdentify");

		} else {
			formIdentify = 1;
		}

		BusinessListApi.getInstance(this).loadBusinessList(this);

	}

	private void initPlaceholder() {
	}

	/**
	 * Saves a selection with at least one class to ContactsCache and otherwise clears the cache;
	 * either way the contacts mode flag goes back to -1.
	 */
	private void back() {
			
		if(selectedClassList != null && selectedClassList.getItems().size() > 0){
			ContactsCache.getInstance().saveClassList(selectedClassList);
			Log.d("devlog", "back save class list");
		}else{
			Log.d("devlog", "back clean class list");
			ContactsCache.getInstance().clear();
		}
		

		GlobalState.contactsMode = -1;

	}

	@Override
	protected void onPause() {
		super.onPause();
		// Because back runs here, any exit that pauses the screen, including Home, saves or clears
		// the selection.
		back();
	}

	private void initViews() {

		context = this;

		// onGetResult closes this dialog whether the request succeeds or fails.
		DialogUtil.showProgressDialog(context, "正在加载通讯录...");

		characterParser = CharacterParser.getInstance();

		backButton = (ImageButton) findViewById(R.id.back);
		backButton.setOnClickListener(this);

		titleText = (TextView) findViewById(R.id.contacts_name);

		cancelButton = (ImageButton) findViewById(R.id.title_cancel_view);
		cancelButton.setOnClickListener(this);

		finishButton = (Button) findViewById(R.id.title_finish_view);
		finishButton.setOnClickListener(this);

		addHorizonLayout = (RelativeLayout) findViewById(R.id.add_horizon_layout);

		searchExpandList = (AnimatedExpandableListView) findViewById(R.id.search_listview);
		searchAdapter = new ContactsExpandableAdapter(this, formIdentify,handler);
		searchExpandList.setOnGroupClickListener(new SearchGroupClickListener(
				this));
		searchExpandList.setAdapter(searchAdapter);
		searchExpandList.setOnItemClickListener(new SearchItemClickListener(
				this));

		searchLayout = (LinearLayout) findViewById(R.id.search_layout);
		contactsLayout = (LinearLayout) findViewById(R.id.contacts_layout);

		searchEdit = (SearchEditText) findViewById(R.id.contacts_search_edit);
		

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    	imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);//强制隐藏键盘 		
		searchEdit.addTextChangedListener(new SearchTextWatcher(this));

		groups = new ArrayList<ContactsGroups>();
		classItems = new ArrayList<ClassItem>();

		selectedCountText = (TextView) findViewById(R.id.check_contacts_countTv);
		selectAllBox = (CheckBox) findViewById(R.id.check_all_check);
		selectAllBox.setOnClickListener(this);

		contactsExpandList = (AnimatedExpandableListView) findViewById(R.id.contacts_expandaList_view);
		contactsExpandList.setOnGroupClickListener(new ContactsGroupClickListener(this));
		contactsExpandList.setOnChildClickListener(new ContactsChildClickListener(this));
	}

	@Override
	public void onBackPressed() {
		clearAndFinish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Select-all acts only once classes have loaded and the list is not empty.
		if (id == R.id.check_all_check) {
			// 班级复选框

			if (allClassList != null && allClassList.getItems().size() > 0) {

				if (isAllSelected) {
					// 取消全部选中

					isAllSelected = false;
					// Unchecking all empties the selection, or creates an empty one, then clears
					// every class's mark. Example: with 3 of 3 selected, the list ends empty and
					// the counter shows 0.
					if (selectedClassList != null
							&& selectedClassList.getItems().size() > 0) {
						selectedClassList.getItems().clear();
					} else {
						selectedClassList = new ClassList();
					}

					for (ClassItem item : allClassList.getItems()) {
						item.CheckGroup(false);

						selectedClassList.getItems().remove(item);
					}

					refreshCheckedCount();

				} else if (!isAllSelected) {
					isAllSelected = true;

					// Checking all is posted to the handler and runs on a later turn of the loop.
					// isAllSelected is set now, and refreshCheckedCount recomputes it when the
					// runnable runs.
					handler.post(new CheckAllRunnable(this));

				}
			}

		} else if (id == R.id.back) {
			// finish still pauses the activity, so back saves or clears the selection through
			// onPause.
			GlobalState.contactsMode = -1;

			finish();
		} else if (id == R.id.title_finish_view) {

			// The result carries no data; the selection travels through ContactsCache, which back
			// fills here and onPause fills again.
			setResult(Activity.RESULT_OK, null);
			back();
			finish();

		} else if (id == R.id.title_cancel_view) {

			clearAndFinish();

		}
	}

	/**
	 * The selection is emptied first, so the pause that follows finish clears the cache instead of
	 * saving it.
	 */
	private void clearAndFinish() {
		if(selectedClassList != null && selectedClassList.getItems().size() > 0){
			selectedClassList.getItems().clear();
		}
				
		ContactsCache.getInstance().clear();
			 
		finish();
	}

	public void onContactsLoaded(ContactsGroups group, ContactsInformation info) {
	}

	/**
	 * Also shows the bottom bar the first time a selection exists. It needs allClassList and
	 * contactsAdapter to be set whenever selectedClassList is. Example: with 5 classes and 2
	 * selected, the box is unchecked and the text reads 已选择（2）班; with 5 of 5 selected, the box is
	 * checked.
	 */
	final void refreshCheckedCount() {

		if (selectedClassList != null) {
			if (this.addHorizonLayout.getVisibility() == View.GONE) {
				this.addHorizonLayout.setVisibility(View.VISIBLE);
			}
			int count = selectedClassList.getItems().size();
			isAllSelected = allClassList.getItems().size() == count;
			if (isAllSelected) {
				this.selectAllBox.setChecked(true);
			} else {
				this.selectAllBox.setChecked(false);
			}

			selectedCountText.setText("已选择（" + count + "）班");

			contactsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Flips the class's own check mark and adds it to or removes it from the selection so the two
	 * agree; the contains checks stop duplicates. Before the class list loads, it does nothing.
	 */
	public void toggleClassItem(ClassItem item) {
		
		if (allClassList != null) {

			if (selectedClassList == null) {
				selectedClassList = new ClassList();
			}
	
			
			if (item.isCheckGroup()) {
				item.CheckGroup(false);
				if (selectedClassList.getItems().contains(item)) {
					selectedClassList.getItems().remove(item);
				}
	
			} else {
				item.CheckGroup(true);
				if (!selectedClassList.getItems().contains(item)) {
					selectedClassList.getItems().add(item);
				}
	
			}

			refreshCheckedCount();
		}
	}

	@SuppressWarnings("unused")
	private void bindContact(ContactsBean bean) {
		
	}

	/**
	 * groupType 0 sets contacts mode 1 and rereads formIdentify, while 1 and 2 set the title and
	 * load groups from ContactsDao. It always ends by sending message 1, which rebuilds the class
	 * list only if allClassList is set.
	 */
	@SuppressWarnings("unchecked")
	private void loadContacts(ContactsBean params) {

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			groups.clear();

			groupType = bundle.getInt("groupType", 0);
			if (groupType == 0) {
				
				bindContact(params);
				formIdentify = bundle.getInt("formIdentify");

				GlobalState.contactsMode = 1;

			} else if (groupType > 0) {
				// 设置为非模式
				GlobalState.contactsMode = -1;

				if (groupType == 1) {
					titleText.setText("老师");
				} else if (groupType == 2) {
					titleText.setText("家长");
				}
				try {
					groups = (ArrayList<ContactsGroups>) ContactsDao
							.getInstance(context).queryGroupsByType(groupType);
				} catch (SQLException e) {
					// On a failed query, groups keeps the empty list it was cleared to above.
					e.printStackTrace();
				}

			}
		}
		Message msg = new Message();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	@Override
	public void onGetResult(String url, String cmd, JSONObject response,
			int status) {

		// Any status other than 1 is taken as a reply to parse, and only command "50001" is
		// handled; status 1 only closes the dialog.
		if (status != 1) {
			DialogUtil.closeProgressDialog();
			if (cmd.equals("50001")) {

				// Rebuilt as every class name followed by a comma; for example, classes A and B
				// give "A,B,".
				GlobalState.selectedNames = new StringBuffer();

				allClassList = FastJsonUtil.parseObject(response.toString(),
						ClassList.class);

				// 全部班级集合
				if (allClassList != null && allClassList.getItems() != null) {
					for (ClassItem classIt : allClassList.getItems()) {
						GlobalState.selectedNames.append(classIt.getName()
								+ ",");
					}

					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				} else {
					// When the reply has no classes, the select-all box is hidden and no list is
					// built.
					this.selectAllBox.setVisibility(View.GONE);
				}

			}

		} else {
			DialogUtil.closeProgressDialog();
		}

	}


	/** what 1: the classes are here; they are listed, checked as chosen before. */
	static class ContactsHandler extends Handler {
		private final ContactsClassActivity activity;

		ContactsHandler(ContactsClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			ContactsClassActivity a = activity;
			// Other message codes, a finishing activity and a missing class list are ignored, so
			// an early message 1 from loadContacts does nothing.
			if (msg.what != 1 || a.isFinishing() || a.allClassList == null) {
				return;
			}
			a.classItems = a.allClassList.getItems();
			// A new adapter is made for each message. Check marks live on the ClassItem objects
			// themselves, so they survive the rebuild.
			a.contactsAdapter = new ContactsExpandableAdapter(a, a.formIdentify, this);
			a.contactsAdapter.setData(a.classItems);
			a.contactsExpandList.setAdapter(a.contactsAdapter);
		}
	}

	/** Checks every class. */
	static class CheckAllRunnable implements Runnable {
		private final ContactsClassActivity activity;

		CheckAllRunnable(ContactsClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.selectedClassList == null) {
				activity.selectedClassList = new ClassList();
			}
			// Needs allClassList to be set; the select-all branch posts this runnable only after
			// checking that.
			for (ClassItem item : activity.allClassList.getItems()) {
				item.CheckGroup(true);
				if (!activity.selectedClassList.getItems().contains(item)) {
					activity.selectedClassList.getItems().add(item);
				}
			}
			activity.refreshCheckedCount();
		}
	}

	/** Lists the classes whose name (or its pinyin) holds the search words; no words shows all classes again. */
	static class SearchTextWatcher implements android.text.TextWatcher {
		private final ContactsClassActivity activity;

		SearchTextWatcher(ContactsClassActivity activity) {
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
			ContactsClassActivity a = activity;
			a.searchKeyword = s.toString().trim();
			a.isFiltering = a.searchKeyword.length() > 0;
			// Clearing the text, or typing before the list loads, switches back to the full list.
			if (!a.isFiltering || a.allClassList == null) {
				a.searchLayout.setVisibility(View.GONE);
				a.contactsLayout.setVisibility(View.VISIBLE);
				return;
			}
			List<ClassItem> found = new ArrayList<ClassItem>();
			for (ClassItem item : a.allClassList.getItems()) {
				String name = item.getName() == null ? "" : item.getName();
				// The name test uses the keyword as typed. The getSelling test uses its lower-case
				// form and matches only as a prefix.
				if (name.contains(a.searchKeyword)
						|| a.characterParser.getSelling(name).startsWith(a.searchKeyword.toLowerCase())) {
					found.add(item);
				}
			}
			// The results share ClassItem objects with the main list, so toggling a found class
			// also marks it there.
			a.searchAdapter.setData(found);
			a.searchLayout.setVisibility(View.VISIBLE);
			a.contactsLayout.setVisibility(View.GONE);
		}
	}

	/** A tap on a found class checks or unchecks it. */
	static class SearchGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
		private final ContactsClassActivity activity;

		SearchGroupClickListener(ContactsClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
			activity.toggleClassItem(activity.searchAdapter.getGroup(groupPosition));
			// The search list needs its own redraw, because refreshCheckedCount redraws only the
			// main list.
			activity.searchAdapter.notifyDataSetChanged();
			// Returning true consumes the tap, so the group never expands.
			return true;
		}
	}

	/** Rows of the found classes that come as plain items: the same toggle. */
	static class SearchItemClickListener implements android.widget.AdapterView.OnItemClickListener {
		private final ContactsClassActivity activity;

		SearchItemClickListener(ContactsClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			// Positions past the group count are ignored.
			if (position < activity.searchAdapter.getGroupCount()) {
				activity.toggleClassItem(activity.searchAdapter.getGroup(position));
				activity.searchAdapter.notifyDataSetChanged();
			}
		}
	}

	/** A tap on a class checks or unchecks it (classes do not open). */
	static class ContactsGroupClickListener implements android.widget.ExpandableListView.OnGroupClickListener {
		private final ContactsClassActivity activity;

		ContactsGroupClickListener(ContactsClassActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onGroupClick(android.widget.ExpandableListView parent, View v, int groupPosition, long id) {
			activity.toggleClassItem(activity.contactsAdapter.getGroup(groupPosition));
			return true;
		}
	}

	/** Classes have no rows under them. */
	static class ContactsChildClickListener implements android.widget.ExpandableListView.OnChildClickListener {
		ContactsChildClickListener(ContactsClassActivity activity) {
		}

		@Override
		public boolean onChildClick(android.widget.ExpandableListView parent, View v, int groupPosition,
				int childPosition, long id) {
			// Child taps are consumed and do nothing.
			return true;
		}
	}
}
