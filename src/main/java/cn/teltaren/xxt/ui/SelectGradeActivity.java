/*
 * Shows a list of classes for the user to pick one. The list comes from the launching intent's
 * extras when present; otherwise it is read from a cached JSON string in preferences, and only if
 * that cache is empty is it fetched from the server, with onGetResult caching and displaying the
 * reply. A click either opens the class QR code sharing screen (when the list was not passed in)
 * or saves the selection to preferences and opens the screen matching the page type. The activity
 * registers with EventBus in initComponent and unregisters in onDestroy.
 */
package cn.teltaren.xxt.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.http.ResultCallback;
import common.app.base.util.json.JsonParser;
import app.ui.dialog.ToastUtil;
import app.navigation.ActivityNames;
import app.navigation.ActivityNavigator;
import app.statistics.StatisticsUploader;

import cn.teltaren.xxt.adapter.SelectGradeAdapters;
import cn.teltaren.xxt.bean.ClassItem;
import cn.teltaren.xxt.bean.ContactsGroups;
import cn.teltaren.xxt.preference.SPreferenceUtil;
import cn.teltaren.xxt.utils.ContactUtils;

import cn.teltaren.xxt.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择班级或年级
 */
public class SelectGradeActivity extends BaseActivity implements ResultCallback {
	private ListView grade_listView;

	private SelectGradeAdapters adapter;
	private List<ClassItem> list;
	/**
	 * Page type read from "type_page"; openActivity compares it with ContactUtils constants to
	 * choose the next screen.
	 */
	private int type;
	/**
	 * Set to 200 only when no class list came with the intent; item clicks then go to QR code
	 * sharing instead of openActivity.
	 */
	private int fromType;

	@Override
	protected void findWidgets() {
		initView();
	}

	/**
	 * Relies on grade_listView already having been found by initView.
	 */
	private void initData() {
		Bundle bundle = getIntent().getExtras();
		// Caller-supplied list path: fromType stays 0, so clicks use openActivity with the given
		// type.
		if (bundle != null && bundle.containsKey("class_list")) {
			list = bundle.getParcelableArrayList("class_list");
			adapter = new SelectGradeAdapters(mContext, list);
			grade_listView.setAdapter(adapter);
			type = bundle.getInt("type_page");
		} else {
			fromType = 200;
			// Preference store 2 holds the class list JSON written by onGetResult, so after one
			// successful fetch later visits make no request.
			String json = SPreferenceUtil.getInstance(mContext, 2).getString("class_list", "");
			if (!TextUtils.isEmpty(json)) {
				list = JsonParser.parseList(json, ClassItem.class);
				adapter = new SelectGradeAdapters(mContext, list);
				grade_listView.setAdapter(adapter);
			} else {
				// 获取班级
				cn.teltaren.xxt.http.setting.SettingApi.getInstance().getClassList(mContext, this);
			}
		}
	}

	private void initView() {
		grade_listView = (ListView) findViewById(R.id.grade_listView);
		grade_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is read at click time because onGetResult may have replaced it after
				// the listener was set.
				ClassItem classItem = (ClassItem) adapter.getItem(position);
				long id1 = classItem.getId();
				String name = classItem.getName();

				Bundle bundle = new Bundle();
				if(fromType == 200){
					bundle.putLong("classId", id1);
					bundle.putString("className", name);
					ActivityNavigator.startActivityWithExtras(SelectGradeActivity.this, ActivityNames.shareClassQrCodeActivity, bundle);
					finish();
				}else{
					// The selection is persisted as well as passed in the bundle, so other screens
					// can read the last chosen class id, name and list position.
					SPreferenceUtil sp = SPreferenceUtil.getInstance(mContext, 2);
					sp.setInt("selected_class_id", classItem.getId());
					sp.setString("selected_class_name", classItem.getName());
					sp.setInt("selected_class_position", position);
					bundle.putString("selected_class_name", classItem.getName());
					bundle.putLong("selected_class_id", classItem.getId());
					bundle.putString("groupId", classItem.getGroupId());
					openActivity(type, bundle);
					finish();
				}
			}
		});
	}

	/**
	 * 打开指定Activity
	 */
	private void openActivity(int type, Bundle bundle) {
		// 启动的activity
		String activityString = null;

		// 根据类型启动指定的activity
		if (type == ContactUtils.COURSE_SCHEDULE) {
			// 统计上传
			StatisticsUploader.recordStatistic("160001");
			// 课程表
			activityString = ActivityNames.jxScheduleDetailActivity;
		} else if (type == ContactUtils.ATTENDANCE) {
			// 考勤
			bundle.putParcelableArrayList("class_list", (ArrayList<ClassItem>) list);
			// 统计上传
			StatisticsUploader.recordStatistic("210001");
			activityString = ActivityNames.jxTeacherAttendanceActivity;

		} else if (type == ContactUtils.GROUP_CHAT) {
			// 群聊
			String groupId = bundle.getString("groupId", "");
			// A class without a groupId cannot open a group chat, so nothing is started.
			if (TextUtils.isEmpty(groupId)) {
				return;
			}
			ContactsGroups cgs = new ContactsGroups();
			cgs.setId(groupId);
			cgs.setName(bundle.getString("selected_class_name"));
			cgs.setType(20);
			bundle.putSerializable("contactsGroups", cgs);
			StatisticsUploader.recordStatistic("150001");
			activityString = ActivityNames.newsChatActivity;
		}
		ActivityNavigator.startActivityWithExtras(this, activityString, bundle);
	}

	@Override
	protected int getLayout() {
		return R.layout.selectgrade_layout;
	}

	@Override
	protected void initComponent() {
		normalTitleBar("选择班级");
		initData();
		EventBus.getDefault().register(this);
	}

	/**
	 * Any Intent posted on the default EventBus arrives here; it only redraws the current adapter
	 * and does not reload the list.
	 */
	public void onEvent(Intent intent) {
		   adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
		
	 
	@Override
	public void onGetResult(String taskCode, String responseCode, JSONObject object, int errorCode) {
		// Both a transport error and a null body end in the no-network toast.
		if(errorCode == 0 && object != null){
			try {
				int state = object.getInt("state");
				if(state == 1){
					// The raw "items" string is cached before parsing so the next visit reads it
					// from preferences.
					SPreferenceUtil.getInstance(mContext, 2).setString("class_list", object.getString("items"));
					list = JsonParser.parseList(object.getString("items"), ClassItem.class);
					adapter = new SelectGradeAdapters(mContext, list);
					grade_listView.setAdapter(adapter);
				}else{
					// For any state other than 1 the server's message is shown and the list is
					// left as it was.
					ToastUtil.show(mContext, object.getString("msg"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			ToastUtil.show(mContext, R.string.toast_no_network);
		}
	}

}
