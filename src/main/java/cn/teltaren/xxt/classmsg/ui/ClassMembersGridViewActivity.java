/*
 * Shows every member of one class in a grid with a total count. onCreate reads the class id and
 * builds the adapter (initData), finds the views, attaches the adapter and sends the member
 * request (initViews), then wires the back button. onGetResult turns the "items" array and then
 * the "notInItems" array into ClassMemberBean objects appended to one list. It then sets the count
 * label and passes that list to the adapter.
 */
package cn.teltaren.xxt.classmsg.ui;

import cn.teltaren.xxt.R;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.http.ResultCallback;
import cn.teltaren.ssp.util.DialogUtil;
import app.ui.dialog.ToastUtil;
import cn.teltaren.xxt.bean.classmsg.ClassMemberBean;
import cn.teltaren.xxt.classmsg.adapter.ClassMembersGridViewAdapter;
import cn.teltaren.xxt.api.contacts.ApiRequestManager;
import cn.teltaren.xxt.ui.XXTBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClassMembersGridViewActivity extends XXTBaseActivity implements
		View.OnClickListener, ResultCallback {
	private Context context;
	private ImageView backButton;
	private TextView memberCount;
	private GridView gridView;
	private ClassMembersGridViewAdapter adapter;
	/**
	 * Collects members parsed from both arrays; handed to the adapter by reference, so the adapter
	 * draws this same list.
	 */
	private List<ClassMemberBean> members = new ArrayList<ClassMemberBean>();
	private long classId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.classinfo_members_gridview_activity);
		// initData must run first, because initViews uses the context, adapter and classId it
		// sets.
		initData();
		initViews();
		bindListeners();
	}

	private void bindListeners() {
		this.backButton.setOnClickListener(this);
	}

	private void initViews() {
		this.backButton = (ImageView) findViewById(R.id.btn_back);
		this.memberCount = (TextView) findViewById(R.id.member_count);
		this.gridView = (GridView) findViewById(R.id.gridview);
		// The adapter has no list yet, so the grid stays empty until onGetResult calls setMembers.
		gridView.setAdapter(adapter);
		gridView.setVisibility(View.VISIBLE);
		// Closed in onGetResult's finally block, whatever the outcome.
		DialogUtil.showProgressDialog(context, "正在加载...");
		ApiRequestManager.getInstance(context).requestClassMembers(classId,
				this);
	}

	private void initData() {
		// Falls back to 0 when the extra is absent, and that id is still requested.
		classId = getIntent().getLongExtra("classId", 0);
		this.context = ClassMembersGridViewActivity.this;
		this.adapter = new ClassMembersGridViewAdapter(context);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onGetResult(String tag, String url, JSONObject obj, int status) {
		try {
			// Returning here still runs finally, so the dialog closes.
			if (status == 1 || obj == null) {
				ToastUtil.showToast(context, "网络连接出错，请重试...");
				return;
			}
			if ("100215".equals(url)) {// 班级成员列表
				// State 1 is success; otherwise msg is toasted. A missing state or msg key throws
				// into the catch.
				if (obj.getInt("state") == 1 || obj.getString("msg") == null) {
					if (obj.has("items")) {
						JSONArray arr = (JSONArray) obj.get("items");
						// Each entry becomes one bean. A key missing from an entry leaves that
						// bean field at its default, so the adapter may show an empty name or the
						// default avatar.
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = (JSONObject) arr.get(i);
							ClassMemberBean classMemberBean = new ClassMemberBean();
							if (item.has("userId")) {
								classMemberBean
										.setUserId(item.getLong("userId"));
							}
							if (item.has("userName")) {
								classMemberBean.setUserName(item
										.getString("userName"));
							}
							if (item.has("userThumb")) {
								classMemberBean.setUserThumb(item
										.getString("userThumb"));
							}
							if (item.has("userType")) {
								classMemberBean.setUserType(item
										.getInt("userType"));
							}
							members.add(classMemberBean);
						}
					}
					// Entries from notInItems are appended after those from items, so they appear
					// at the end of the grid.
					if (obj.has("notInItems")) {
						JSONArray arr = (JSONArray) obj.get("notInItems");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject item = (JSONObject) arr.get(i);
							ClassMemberBean classMemberBean = new ClassMemberBean();
							if (item.has("userId")) {
								classMemberBean
										.setUserId(item.getLong("userId"));
							}
							if (item.has("userName")) {
								classMemberBean.setUserName(item
										.getString("userName"));
							}
							if (item.has("userThumb")) {
								classMemberBean.setUserThumb(item
										.getString("userThumb"));
							}
							if (item.has("userType")) {
								classMemberBean.setUserType(item
										.getInt("userType"));
							}
							members.add(classMemberBean);
						}
					}
					// The count is the combined size: for example, 20 items plus 5 notInItems
					// shows 25.
					this.memberCount.setText(String.format(getResources()
							.getString(R.string.classinfo_members_count),
							members.size()));
					// setMembers calls notifyDataSetChanged, so the grid redraws with the parsed
					// members.
					this.adapter.setMembers(members);
				} else {
					ToastUtil.showToast(context, obj.getString("msg"));
				}
			}
		} catch (Exception e) {
			ToastUtil.showToast(context, "网络连接出错，请重试...");
			e.printStackTrace();
		} finally {
			DialogUtil.closeProgressDialog();
		}
	}

}
