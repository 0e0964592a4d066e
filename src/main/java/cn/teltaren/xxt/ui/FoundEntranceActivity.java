/*
 * Shows the discover section's entry list of three fixed rows (circle, study and focus) and opens
 * the matching page on a tap. onCreate must run consumeFirstRunFlag before initEntries, and both
 * before the receiver is registered, since onResume reads prefs and the receiver updates entries
 * through the adapter. The focus row's unread count lives in the default shared preferences under
 * a per-user key. onResume reads that count; a tap on the row writes 0 and broadcasts 0, so this
 * activity's own receiver redraws the row.
 */
package cn.teltaren.xxt.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;

import app.http.ResultCallback;
import cn.teltaren.xxt.R;
import cn.teltaren.xxt.adapter.FoundEntranceAdapter;
import cn.teltaren.xxt.api.message.MessageApi;
import cn.teltaren.xxt.ui.study.FoundEntryItem;
import cn.teltaren.xxt.util.DeviceUtil;
import cn.teltaren.xxt.util.Navigator;
import cn.teltaren.xxt.util.PrefKeys;
import cn.teltaren.xxt.view.NoScrollListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发现模块 入口
 */
public class FoundEntranceActivity extends XXTBaseActivity implements
		AdapterView.OnItemClickListener, ResultCallback {

	/**
	 * Row positions; initEntries adds the rows in this same order, so entries.get(ITEM_FOCUS) is
	 * the focus row.
	 */
	public static final int ITEM_CIRCLE = 0;
	public static final int ITEM_STUDY = 1;
	public static final int ITEM_FOCUS = 2;

	private NoScrollListView listView;
	private FoundEntranceAdapter adapter;
	private SharedPreferences prefs;
	private MyCenterReceiver receiver;
	private SharedPreferences urlPrefs;
	
	private String sourceName;
	private String sourceKey;

	private List<FoundEntryItem> entries = new ArrayList<FoundEntryItem>();

	boolean firstRun = false;
	boolean pendingRefresh = false;
	boolean loggedIn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.found_entrance_layout);
		consumeFirstRunFlag();
		initEntries();
		IntentFilter filter = new IntentFilter("com.gd.new_msg2");
		receiver = new MyCenterReceiver();
		registerReceiver(receiver, filter);
		urlPrefs = getSharedPreferences("aixuewangurl.xml", MODE_PRIVATE);
	}

	private void consumeFirstRunFlag() {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Key per package and user, so each account on each build gets its own first-run flag.
		String k = "FoundEntrance"
				+ pkName
				+ role.getUserId() + role.getUserType();
		// Reads true only before the false below has been written for this key: the first open
		// sets firstRun, every later open reads false.
		firstRun = prefs.getBoolean(k, true);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putBoolean(k, false);
		ed.commit();
	}

	private void initEntries() {
		entries.add(new FoundEntryItem(R.drawable.found_circle_logo, "圈子", 0));
		entries.add(new FoundEntryItem(R.drawable.found_study_logo, "学习", 0));
		entries.add(new FoundEntryItem(R.drawable.found_focus_logo, "关注", 0));

		adapter = new FoundEntranceAdapter(mContext, entries);
		listView = (NoScrollListView) findViewById(R.id.found_entrance_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Same per-user key that a tap on the focus row resets to 0; reads 0 when nothing is
		// stored.
		int newCount = prefs.getInt("com.gd.new.focus"
				+ BaseApplication.getRole().getUserId() + "_"
				+ BaseApplication.getRole().getUserType(), 0);
		FoundEntryItem item2 = entries.get(ITEM_FOCUS);
		item2.setNewMsgCount(newCount);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(receiver);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case ITEM_FOCUS:
			SharedPreferences.Editor editor = prefs.edit();
			// Clears the stored unread count first so the next onResume also reads 0.
			editor.putInt("com.gd.new.focus"
					+ BaseApplication.getRole().getUserId() + "_"
					+ BaseApplication.getRole().getUserType(), 0);
			editor.commit();
			Intent intent2 = new Intent();
			intent2.putExtra("newMsg", 0);
			intent2.setAction("com.gd.new_msg2");

			// Caught by MyCenterReceiver in this activity, which sets the focus row to 0 and
			// refreshes the list.
			sendBroadcast(intent2);

			Intent it = new Intent("gd" + PrefKeys.FOCUS_WEB);
			// The page URL comes from aixuewangurl.xml under "url", with the given default when
			// that key is absent.
			it.putExtra("url", urlPrefs.getString("url",
					"http://share.portal.example/index.html"));
			it.putExtra("type", 1);
			it.putExtra("title", "关注");
			it.putExtra("isguanzhu", true);
			it.putExtra("ishideback", false);
			startActivity(it);

			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			// Only the Guangdong package also sends the news request after opening the page.
			if ("cn.teltaren.xxt.guangdong".equals(pkName)) {
				requestNews();
			}
			break;
		case ITEM_STUDY:
			Navigator.openPage(this, PrefKeys.STUDY);
			break;
		case ITEM_CIRCLE:
			Navigator.openPage(this, PrefKeys.CIRCLE);
			break;
		}
	}
	
	protected void requestNews() {
		// Without a role, the same request goes out with -1 and empty strings in place of the
		// user, area, session, school, type, class and grade values.
		if(null==role)
		MessageApi.getInstance().requestNewsList(mContext, -1, "", "",
				-1, -1, pkName,
				103, "爱学网", 0,
				0, "user_aixuewang_news",1, "2", "1", 1+"",
				DeviceUtil.getDeviceId(mContext), -1,
				"", sourceKey,
                sourceName, this);
		else
		MessageApi.getInstance().requestNewsList(mContext, role.getUserId(),
				role.getAreaAbb(), BaseApplication.getSession(), role.getSchoolId(),
				role.getUserType(), pkName,
				103, "爱学网", 0,
				0, "user_aixuewang_news",1, "2", "1", 1+"",
				DeviceUtil.getDeviceId(mContext), role.getClassId(),
				role.getGradebank(), sourceKey,
                sourceName, this);
		
	}

	/**
	 * The news answer is not used here.
	 */
	@Override
	public void onGetResult(String tagName, String method, JSONObject ret,
			int status) {
	}


	public class MyCenterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.gd.new_msg2".equals(action)) {/** 更新关注项的新消息数 */
				int count = intent.getIntExtra("newMsg", 0);
				FoundEntryItem item = entries.get(ITEM_FOCUS);
				item.setNewMsgCount(count);
				// Setting the count alone does not redraw the row; notifyDataSetChanged makes the
				// list read it again.
				adapter.notifyDataSetChanged();
			}
		}
	}
}
