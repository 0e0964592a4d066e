/*
 * Shows the user's discussion groups as a list sorted by name; tapping one returns its id to the
 * caller as the result and finishes. The list is always read from the local ContactsDao, never
 * from a reply directly: message 1 on the handler reloads it, and it is sent on resume, on restart
 * and after server data arrives. Server replies come back through the callback methods: a plain
 * JSON result starts another group-list request, and a gzip reply is unpacked, parsed into a
 * ContactsBean and saved to the database before the list is reloaded. onStop clears the shared
 * ContactsCache.
 */
package cn.teltaren.xxt.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import app.http.ResultCallback;
import app.http.ResultZipCallback;
import cn.teltaren.ssp.json.FastJsonUtil;
import cn.teltaren.ssp.util.LogUtil;
import cn.teltaren.xxt.adapter.DiscussionGroupAdapter;
import cn.teltaren.xxt.api.callback.ContactsCallBack;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.bean.ContactsBean;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.cache.ContactsCache;
import cn.teltaren.xxt.db.ContactsDao;
import cn.teltaren.xxt.view.HighlightImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * 应用交流群组
 */
public class DiscussionGroupActivity extends XXTBaseActivity implements View.OnClickListener, ResultCallback, ResultZipCallback,ContactsCallBack {

	Context context;
	DiscussionGroupAdapter adapter;
	/**
	 * Set from role in onCreate; it is used as the owner in the database query and is attached to
	 * every saved ContactsBean.
	 */
	private int userId;
	String packageName = "";

	ListView classListView;

	/**
	 * Replaced wholesale on each reload by the name-sorted copy; filteredGroups is never assigned
	 * here.
	 */
	List<ContactsGroups> groups = null;
	List<ContactsGroups> filteredGroups = null;

	// 自身的handler
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discussion_group_activity);
		context = this;
		packageName = getPackageName();
		
		((ImageView)findViewById(R.id.dis_back)).setOnClickListener(this);
		((HighlightImageView)findViewById(R.id.add_disgroup)).setOnClickListener(this);
		// Must be read before the handler can run, since message 1 queries groups by this id.
		userId = role.getUserId();
		classListView = (ListView) findViewById(R.id.group_listview_class);
		adapter = new DiscussionGroupAdapter(context);
		classListView.setAdapter(adapter);
		classListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The adapter stores a ViewHolder as each row's tag, and its id field is the group
				// id returned to the caller.
				DiscussionGroupAdapter.ViewHolder holder = (DiscussionGroupAdapter.ViewHolder) arg1.getTag();
				Intent intent = new Intent();
				intent.putExtra("groupId", holder.id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		
		// Created at the end of onCreate, so the sendEmptyMessage calls in onResume and onRestart
		// always find it set.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					
					break;
				case 1:
					try {
						// Loads the groups of type 1 owned by this user from the local database.
						groups = ContactsDao.getInstance(context)
								.getContactsGroupsOfMine(Integer.valueOf(1), Integer.valueOf(userId));
						// 按名称排序
						int groupCount = groups.size();
						// Only the names are sorted; the groups are then matched back to the
						// sorted names below.
						String[] sortAy = new String[groupCount];
						
						for (int i = 0; i < groupCount; i++) {
							sortAy[i] = groups.get(i).getName();
						}
						// A China-locale Collator orders Chinese names by their collation keys
						// rather than by raw char codes.
						java.text.Collator collator = java.text.Collator.getInstance(java.util.Locale.CHINA);
						Arrays.sort(sortAy, collator);
						List<ContactsGroups> listTmp = new ArrayList<ContactsGroups>();
						// Each name takes the first group still left with that name and removes
						// it. With duplicate names, for example two groups named "A", the two
						// passes for "A" take different groups, so none is lost or repeated. An
						// empty result gives an empty list.
						for (String mName : sortAy) {
							for (int i = 0; i < groups.size(); i++) {
								if (mName.equals(groups.get(i).getName())) {
									listTmp.add(groups.get(i));
									groups.remove(i);
									break;
								}
							}
						}
						// listTmp holds every group, because each sorted name came from one group
						// in the list.
						groups = listTmp;
						
						adapter.setList(groups);
					} catch (SQLException e) {
						e.printStackTrace();
					}
					break;
				default:
					break;
				}
			}
		};
	}
	
	/**
	 * After a stop, onRestart and then onResume both run, so the list is reloaded twice in a row.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		handler.sendEmptyMessage(1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		handler.sendEmptyMessage(1);
	}
	
	/**
	 * 请求群组列表信息
	 */
	private void requestGroupList() {
		// Command 10021 with type 1 asks for this user's group contacts.
		HashMap<String, Object> data = new HashMap<String, Object>();
		data.put("cmd", "10021");
		data.put("type", "1");
		// Only this one package name takes the plain JSON fetch, whose reply arrives in
		// onContactsResult. Every other package name uses the gzip fetch, whose reply arrives in
		// onGetResultZip.
		if (packageName.equals("cn.teltaren.xxt.guangdong")) {
			ApiRequestManager.getInstance(DiscussionGroupActivity.this).fetchContacts(data, userId, context, this);
		} else if (packageName.equals("cn.teltaren.xxt")) {
			ApiRequestManager.getInstance(DiscussionGroupActivity.this).fetchContactsZip(data, userId, context, this);
		} else {
			ApiRequestManager.getInstance(DiscussionGroupActivity.this).fetchContactsZip(data, userId, context, this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.dis_back) {
			finish();
		}else if(id == R.id.add_disgroup){
			// the new discussion group's members are picked and named in the contacts picker (isaddgroup 1)
			startActivity(new Intent(this, ContactsActivity.class).putExtra("isaddgroup", "1").putExtra("formIdentify", 1));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Clears the shared contacts cache each time the screen leaves the foreground.
		ContactsCache.getInstance().clear();
	}

	@Override
	public void onGetResult(String task, String cmd, JSONObject data, int state) {
		// Any result on this callback, whatever its state, starts a new group-list request.
		requestGroupList();
	}
	
	@Override
	public void onContactsResult(String task, ContactsBean contactsBean, int state) {
		LogUtil.showLog("DiscussionGroupActivity", "查询讨论组服务器返回数据=" + contactsBean);
		// The bean is only logged; the list is reloaded from the database, which the fetch is
		// expected to have filled.
		handler.sendEmptyMessage(1);
	}

	@Override
	public void onGetResultZip(String task, String cmd, byte[] data, int state) {
		// Any failure while unpacking or parsing is caught below and only printed, so the list is
		// not reloaded.
		try {
			// 创建解压输入流对象
			GZIPInputStream gzipIn = new GZIPInputStream(new ByteArrayInputStream(data));
			// 创建字节输出流对象
			ByteArrayOutputStream os = new ByteArrayOutputStream();

			// 用于接收解压后的数据
			byte[] outdata = new byte[BUFFER_SIZE];
			// 读取解压数据
			int n;
			// Reads at most BUFFER_SIZE (1024) bytes at a time until read returns -1 at the end of
			// the stream. For example, 2500 bytes arrive as 1024 + 1024 + 452.
			while ((n = gzipIn.read(outdata, 0, BUFFER_SIZE)) != -1) {
				// 将解压的数据写出到os输出流
				os.write(outdata, 0, n);
			}

			byte[] bytes = os.toByteArray();
			os.close();
			gzipIn.close();
			// Decoded with the platform default charset.
			String json = new String(bytes);
			ContactsBean mContactsBean = parseContactsBean(json);
			// When parsing fails, nothing is saved and no reload is sent.
			if (mContactsBean == null) {
				mContactsBean = new ContactsBean();
				return;
			}
			try {
				// Tags the parsed contacts with this user so the later query by userId finds them.
				mContactsBean.setUserId(userId);
				int savedCount = ContactsDao.getInstance(context).saveContacts(mContactsBean);
				// A reload is sent whenever saveContacts reports a count other than 1; a count of
				// exactly 1 sends none.
				if (savedCount != 1) {
					handler.sendEmptyMessage(1);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Any parse exception is swallowed, so the result is null both for bad JSON and when the
	 * parser itself returns null.
	 */
	private static ContactsBean parseContactsBean(String response) {
		ContactsBean bean = null;
		try {
			bean = FastJsonUtil.parseObject(response, ContactsBean.class);
			LogUtil.showLog("DiscussionGroupActivity", "通讯录数据==" + response);
		} catch (Exception e) {
		}
		return bean;
	}

	/** 缓冲区大小 */
	private static final int BUFFER_SIZE = 1024;

}
