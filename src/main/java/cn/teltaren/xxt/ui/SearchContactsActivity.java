/*
 * Builds its search screen in code inside base_content rather than from a layout, and re-runs the
 * search on every text change. Two parallel lists back the results: results holds the matched
 * objects, and rows holds the name and detail maps shown by the SimpleAdapter. Because of this, a
 * row's position indexes straight into results. search is the only code that changes either list,
 * and it always clears and refills them together. A tapped group member is first looked up in the
 * local contacts table before any detail page can open.
 */
package cn.teltaren.xxt.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.navigation.IntentHelper;
import app.ui.dialog.ToastUtil;

import cn.teltaren.xxt.R;
import cn.teltaren.xxt.bean.ContactsInformation;
import cn.teltaren.xxt.bean.GroupUser;
import cn.teltaren.xxt.db.ContactsDBHelper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索联系人：输入姓名或电话查找。带 "KEY_GROUPUSERS" 时在这些群成员中按姓名查找，
 * 否则在本地通讯录中查找；点击结果打开联系人详情。
 */
public class SearchContactsActivity extends BaseActivity {

	private EditText searchEdit;
	private ListView resultListView;
	private TextView emptyView;

	/** 群成员（从群成员页进入时） */
	private ArrayList<GroupUser> groupUsers;
	/** 当前结果：ContactsInformation 或 GroupUser */
	private final List<Object> results = new ArrayList<Object>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected int getLayout() {
		// 界面在 findWidgets 中创建
		return 0;
	}

	@Override
	protected void getIntentData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Stays null when the extra is absent, which makes search use the local contacts
			// table.
			groupUsers = bundle.getParcelableArrayList("KEY_GROUPUSERS");
		}
	}

	@Override
	protected void findWidgets() {
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		searchEdit = new EditText(this);
		searchEdit.setSingleLine(true);
		searchEdit.setHint("搜索姓名或电话");
		content.addView(searchEdit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		emptyView = new TextView(this);
		emptyView.setPadding(30, 30, 30, 30);
		emptyView.setVisibility(View.GONE);
		content.addView(emptyView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		resultListView = new ListView(this);
		// A height of 0 with weight 1 lets the list take the space left below the field and the
		// empty message.
		content.addView(resultListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1f));
		base_content.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void initComponent() {
		normalTitleBar("搜索");
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[]{"name", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
		resultListView.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		tv_public_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The text is trimmed, so input of only spaces counts as empty and clears the
				// results.
				search(s.toString().trim());
			}
		});
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position maps directly into results because rows is built in the same order.
				Object item = results.get(position);
				if (item instanceof GroupUser) {
					openGroupUser((GroupUser) item);
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("ContactsInformation", (ContactsInformation) item);
					bundle.putInt("from_type", 500);
					IntentHelper.startActivityWithBundle(SearchContactsActivity.this,
							ContactsDetailsActivity1.class, bundle);
				}
			}
		});
	}

	/**
	 * Group members match by a case-sensitive substring of the name only, with their subject shown
	 * as the detail. Contacts come from queryInfromation2 with their phone shown as the detail.
	 */
	private void search(String keyword) {
		results.clear();
		rows.clear();
		if (!TextUtils.isEmpty(keyword)) {
			if (groupUsers != null) {
				for (GroupUser user : groupUsers) {
					if (user.getName() != null && user.getName().contains(keyword)) {
						results.add(user);
						addRow(user.getName(), user.getSubject());
					}
				}
			} else {
				try {
					List<ContactsInformation> list = ContactsDBHelper.getInstance(this).queryInfromation2(keyword);
					for (ContactsInformation information : list) {
						results.add(information);
						addRow(information.getName(), information.getPhone());
					}
				} catch (SQLException e) {
					// A database error leaves the results empty, so a non-empty keyword then shows
					// the not-found message.
					e.printStackTrace();
				}
			}
		}
		// Also runs for an empty keyword, so clearing the field empties the visible list.
		adapter.notifyDataSetChanged();
		// Example: the keyword Li with no match shows the message with Li quoted, while an empty
		// keyword always hides it.
		if (!TextUtils.isEmpty(keyword) && results.isEmpty()) {
			emptyView.setText("没有找到“" + keyword + "”相关的联系人");
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	private void addRow(String name, String detail) {
		Map<String, String> row = new HashMap<String, String>();
		// Both keys are always present, matching the from array given to the adapter.
		row.put("name", name == null ? "" : name);
		row.put("detail", detail == null ? "" : detail);
		rows.add(row);
	}

	/**
	 * 群成员需在本地通讯录中有记录才能打开详情，与群成员页相同
	 */
	private void openGroupUser(GroupUser user) {
		ContactsInformation information = null;
		try {
			// The member's id, as a string, must match a stored contact; otherwise the not-found
			// toast below is shown.
			information = ContactsDBHelper.getInstance(this).queryInformationById(String.valueOf(user.getId()));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (information != null) {
			// The group's avatar and name override the stored contact's values before the details
			// page opens.
			information.setAvatarThumb(user.getAvatarThumb());
			information.setName(user.getName());
			Bundle bundle = new Bundle();
			bundle.putSerializable("ContactsInformation", information);
			if (!TextUtils.isEmpty(user.getSubject())) {
				bundle.putString("selected_subject", user.getSubject());
			}
			bundle.putInt("from_type", 400);
			IntentHelper.startActivityWithBundle(this, ContactsDetailsActivity1.class, bundle);
		} else {
			// A fallback name for the formatted message when the member has none.
			String name = TextUtils.isEmpty(user.getName()) ? "此用户" : user.getName();
			ToastUtil.showToast(mContext, String.format(getResources().getString(R.string.not_read_userinfo), name));
		}
	}
}
