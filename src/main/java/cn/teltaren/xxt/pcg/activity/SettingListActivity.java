/*
 * Lets the user choose which class parents are committee members. On create it requests the parent
 * list. The reply gets a label from each name's first pinyin character, is sorted, marked for
 * section headers, and each parent's starting flag is recorded by index. Taps flip a parent's flag
 * in the full list, or in the filtered list while a search is active; both lists hold the same
 * objects. Saving sends two requests in order: mode 1 with the newly flagged ids, then, after it
 * succeeds, mode 2 with the cleared ids. After the second success the "from" extra decides whether
 * to open the group chat or just finish.
 */
package cn.teltaren.xxt.pcg.activity;

import cn.teltaren.xxt.R;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.adapter.SearchEditText;
import cn.teltaren.xxt.bean.ClassParent;
import cn.teltaren.xxt.bean.ClassParentList;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.pcg.adapter.SettingListViewAdapter;
import cn.teltaren.xxt.request.committee.RequestManager2;
import cn.teltaren.xxt.ui.BaseApplication;
import cn.teltaren.xxt.ui.XXTBaseActivity;
import cn.teltaren.xxt.view.CharacterParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * 设置家委
 */
public class SettingListActivity extends XXTBaseActivity implements OnClickListener, OnItemClickListener, ResultCallback {

	/**
	 * Values of the "from" extra; with any other value, including the -1 used when it is absent, a
	 * completed save neither navigates nor finishes, though the committee count is still stored.
	 */
	public static final int FROM_ENTRY = 0;
	public static final int FROM_TEACHER_DETAIL = 1;

	private long classId;
	/**
	 * Static so the static ContactSearchWatcher can reach it; it is set in onCreate.
	 */
	private static CharacterParser characterParser;
	List<ClassParent> classParents;
	List<ClassParent> filteredParents;
	private ClassParentList parentList;
	private boolean pendingSearch = false;
	private int fromSource;
	private boolean busy = false;
	private SearchEditText searchEditText;
	SettingListViewAdapter adapter;
	private static final String ACTION_ADD = "add";
	private static final String ACTION_DELETE = "delete";
	/**
	 * Tells the next "100152" reply which of the two save steps it answers; the empty string means
	 * no save has started.
	 */
	private String currentAction = "";
	private TextView okView;
	private TextView backView;
	private TextView statisticsView;
	
	/**
	 * With maxRetries at 1, the first failed save reply resubmits from the add step; a later
	 * failure only shows a network toast.
	 */
	private int retryCount = 0;
	private int maxRetries = 1;

	/**
	 * Starting flags kept parallel to classParents by index; getAddedIds and getRemovedIds compare
	 * entry i of both lists, so classParents must not be reordered after recordInitialStates.
	 */
	private List<Integer> initialStates;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_parent_commitee_setting_list);

		role = BaseApplication.getRole();
		fromSource = this.getIntent().getIntExtra("from", -1);

		classParents = new ArrayList<ClassParent>();
		initialStates = new ArrayList<Integer>();
		filteredParents = new ArrayList<ClassParent>();
		characterParser = CharacterParser.getInstance();

		ListView listView = (ListView) findViewById(R.id.lvContact);
		okView = (TextView) findViewById(R.id.tvOk);
		backView = (TextView) findViewById(R.id.tvBack);
		statisticsView = (TextView) findViewById(R.id.tvStatictis);

		okView.setOnClickListener(this);
		backView.setOnClickListener(this);

		adapter = new SettingListViewAdapter(mContext);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		searchEditText = (SearchEditText) findViewById(R.id.etSearchContact);

		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		// 监听搜索文本框的改变事件
		searchEditText.addTextChangedListener(new ContactSearchWatcher(this));

		classId = role.getClassId();

		loadData(classId);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tvOk) {// 确定
			submit();
		} else if (id == R.id.tvBack) {// 返回
			super.finish();
		}
	}

	@Override
	public void onGetResult(String bid, String tagFlag, JSONObject obj, int error) {
		if (error == 0) {
			if ("100153".equals(tagFlag)) {// 加载家长
				parentList = FastJsonUtil.parseObject(obj.toString(), ClassParentList.class);
				// A reply with no items keeps the empty list created in onCreate, so submit then
				// shows the nothing-to-set toast.
				if (parentList.getItems() == null) {
					closeDialog();
					return;
				}
				classParents = parentList.getItems();
				assignSortLabels(classParents);
				// Sorting must come before markSortVisibility, which only compares each label with
				// the previous one; unsorted labels B, A, B would give three headers instead of
				// two.
				Collections.sort(classParents, new ContactSortComparator());
				markSortVisibility(classParents);
				// Recorded after the sort so the indexes match the order getAddedIds and
				// getRemovedIds walk.
				recordInitialStates(classParents);
				adapter.setItems(classParents);
				adapter.notifyDataSetChanged();

				updateSelectedCount();
			} else if ("100152".equals(tagFlag)) {// 设置家委
				if (currentAction.equals(ACTION_ADD)) {
					// The delete step is sent only after the add step succeeds; currentAction is
					// switched first so that reply takes the branch below.
					currentAction = ACTION_DELETE;
					String deleteIds = getRemovedIds();
					RequestManager2.getInstance(mContext).setCommitteeUsers(classId, 2, deleteIds, this);
				} else if (currentAction.equals(ACTION_DELETE)) {
					// to the qun page
					if (fromSource == FROM_ENTRY) {
						ContactsGroups contactsGroup = new ContactsGroups();
						contactsGroup.setClassId(role.getCommitteeId());
						contactsGroup.setId(role.getCommitteeId() + "");
						contactsGroup.setJid(role.getCommitteeJid());
						contactsGroup.setType(24);
						contactsGroup.setName(role.getClassName()+"家委群");

						Intent intent = new Intent(mContext, CommunicationActivity.class);
						Bundle b = new Bundle();
						b.putSerializable("groups", contactsGroup);
						intent.putExtras(b);
						startActivity(intent);
						super.finish();
						ToastUtil.showToast(mContext, "设置成功");
						
						
					} else if (fromSource == FROM_TEACHER_DETAIL) {
						super.finish();
						ToastUtil.showToast(mContext, "设置成功");	
					}
					// Stores the number of parents flagged in the local list plus one.
					BaseApplication.setCommitteeCount(countCommitteemen() + 1);
				}
			}
		} else {
			if ("100152".equals(tagFlag)) {// 设置家委
				// A failure of either save step restarts from the add step.
				if(maxRetries>retryCount){
					retryCount++;
					currentAction = ACTION_ADD;
					submit();
				}else{
					ToastUtil.showToast(mContext, "请检查网络状况");
				}
				
			}
		}
		closeDialog();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
		ClassParent cp = null;
		// An empty filtered list is read as no active search, so pos indexes the full list;
		// otherwise it indexes the filtered list. Both hold the same objects, so the flag
		// getAddedIds reads changes either way.
		if (filteredParents.size() == 0) {
			cp = classParents.get(pos);
			if (cp.getIsCommitteeman() == 0) {
				cp.setIsCommitteeman(1);
			} else {
				cp.setIsCommitteeman(0);
			}
			adapter.setItems(classParents);
			adapter.notifyDataSetChanged();
		} else {
			cp = filteredParents.get(pos);
			if (cp.getIsCommitteeman() == 0) {
				cp.setIsCommitteeman(1);
			} else {
				cp.setIsCommitteeman(0);
			}
			adapter.setItems(filteredParents);
			adapter.notifyDataSetChanged();
		}
		updateSelectedCount();
	}

	/**
	 * 加载数据
	 */
	private void loadData(long id) {
		showDialog("正在加载数据。。。");
		RequestManager2.getInstance(mContext).getClassParents(id, this);
	}

	/**
	 * 提交数据
	 */
	private void submit() {
		if (classParents != null) {
			if (classParents.size() == 0) {
				ToastUtil.showToast(mContext, "当前无可设置的家委");
			} else {
				currentAction = ACTION_ADD;
				showDialog("正在设置家委。。。");
				RequestManager2.getInstance(mContext).setCommitteeUsers(classId, 1, getAddedIds(), this);
			}
		} else {
			ToastUtil.showToast(mContext, "当前无可设置的家委");
		}
	}

	/**
	 * 根据姓名拼音首字母设置排序字母
	 */
	private void assignSortLabels(List<ClassParent> items) {
		for (ClassParent bean : items) {
			String name = bean.getUserName();
			// Parents with an empty name get no label here and keep whatever contactSort they
			// already hold.
			if (bean != null && !TextUtils.isEmpty(name)) {
				String pinyinName = characterParser.getSelling(name);
				if (pinyinName != null && pinyinName.length() > 0) {
					// The first pinyin character, uppercased: e.g. pinyin "zhang" gives "Z", a
					// leading digit stays as that digit, and anything else becomes "#".
					String sortString = pinyinName.substring(0, 1).toUpperCase();
					// 正则表达式，判断首字母是否是英文字母
					if (sortString.matches("[A-Z]")) {
						bean.setContactSort(sortString.toUpperCase());
					} else if (sortString.matches("[0-9]")) {
						bean.setContactSort(sortString.toUpperCase());
					} else {
						bean.setContactSort("#");
					}
				} else {
					bean.setContactSort("#");
				}
			}
		}
	}

	/**
	 * 根据转换拼音首字母显示首字母栏目
	 */
	private void markSortVisibility(List<ClassParent> items) {
		// Starting from an empty label makes the first non-empty label show a header.
		String sortString = "";
		for (int i = 0; i < items.size(); i++) {
			ClassParent bean = items.get(i);
			String sort = bean.getContactSort();
			if (!sort.equals(sortString)) {
				bean.setShowSort(true);
				sortString = sort;
			} else {
				bean.setShowSort(false);
			}
		}
	}

	class ContactSortComparator implements Comparator<Object> {

		@Override
		public int compare(Object o1, Object o2) {
			ClassParent bean1 = (ClassParent) o1;
			ClassParent bean2 = (ClassParent) o2;
			// Plain string order: "#" sorts before digits and digits before letters, since '#' <
			// '0' < 'A' in character code order.
			return bean1.getContactSort().compareTo(bean2.getContactSort());
		}
	}

	/**
	 * 获取新加的家长id，以逗号分隔
	 */
	private String getAddedIds() {
		// Joins the ids whose flag went from 0 to 1, each followed by a comma, e.g. newly flagged
		// ids 12 and 30 give "12,30,".
		String result = "";
		for (int i = 0; i < classParents.size(); i++) {
			int cur = classParents.get(i).getIsCommitteeman();
			// initialStates holds Integer, so this comparison unboxes it and compares the values
			// numerically.
			if (initialStates.get(i) != cur) {
				if (cur == 1) {
					result += classParents.get(i).getUserId() + ",";
				}
			}
		}
		if (result.length() > 0) {
			result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 获取撤销的家长id，以逗号分隔
	 */
	private String getRemovedIds() {
		// Same walk as getAddedIds, but it collects the ids whose flag went from 1 to 0.
		String result = "";
		for (int i = 0; i < classParents.size(); i++) {
			int cur = classParents.get(i).getIsCommitteeman();
			if (initialStates.get(i) != cur) {
				if (cur == 0) {
					result += classParents.get(i).getUserId() + ",";
				}
			}
		}
		if (result.length() > 0) {
			result.substring(0, result.length() - 1);
		}
		return result;
	}

	/**
	 * 计算委员数量
	 */
	private int countCommitteemen() {
		// Counts over the full list, so an active search filter does not change the total.
		int count = 0;
		for (int i = 0; i < classParents.size(); i++) {
			if (classParents.get(i).getIsCommitteeman() == 1) {
				count++;
			}
		}
		return count;
	}

	/**
	 * 记录委员初始值
	 */
	private void recordInitialStates(List<ClassParent> classParents2) {
		for (int i = 0; i < classParents2.size(); i++) {
			initialStates.add(classParents2.get(i).getIsCommitteeman());
		}
	}

	/**
	 * 更新已选委员数量
	 */
	private void updateSelectedCount() {
		if (classParents == null) {
			statisticsView.setText("");
		} else {
			statisticsView.setText("已选(" + countCommitteemen() + "人)");
		}
	}

	/** Search: parents whose name or its pinyin holds the text; an empty text shows the whole list again. */
	static class ContactSearchWatcher implements android.text.TextWatcher {
		private final SettingListActivity activity;

		ContactSearchWatcher(SettingListActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// The name matches anywhere it contains the text, while the pinyin must start with the
			// lowercased text, e.g. "Zh" matches pinyin beginning "zh".
			String text = s.toString().trim();
			// Cleared and rebuilt from the full list on every change, so each result is computed
			// fresh rather than narrowed from the last one.
			activity.filteredParents.clear();
			if (text.length() > 0) {
				for (ClassParent parent : activity.classParents) {
					String name = parent.getUserName() == null ? "" : parent.getUserName();
					if (name.contains(text) || characterParser.getSelling(name).startsWith(text.toLowerCase())) {
						activity.filteredParents.add(parent);
					}
				}
			}
			// Empty or whitespace-only text restores the full list and leaves filteredParents
			// empty, which is how onItemClick tells that no search is active.
			activity.adapter.setItems(text.length() > 0 ? activity.filteredParents : activity.classParents);
			activity.adapter.notifyDataSetChanged();
		}

		@Override
		public void afterTextChanged(android.text.Editable s) {
		}
	}
}
